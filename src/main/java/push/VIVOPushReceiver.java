/*
 * Receives vivo push callbacks. The registration id is logged with the device brand and stored
 * under "Push_Token", replacing whatever token another push receiver saved there. Notification
 * clicks are ignored.
 */
package push;

import android.content.Context;
import android.os.Build;

import application.MyApplication;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import utils.LogcatUtils;
import utils.SPUtils;

public class VIVOPushReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {

    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        LogcatUtils.d(Build.BRAND + " :" + regId);
        SPUtils.getSPUtil(MyApplication.getContext()).putString("Push_Token", regId);
    }
}
