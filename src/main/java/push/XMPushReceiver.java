/*
 * Handles Xiaomi push command results and stores the registration id from a successful "register"
 * command under "Push_Token", the preference key the other push receivers share.
 */
package push;

import android.content.Context;
import android.os.Build;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import utils.LogcatUtils;
import utils.SPUtils;

public class XMPushReceiver extends PushMessageReceiver {

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogcatUtils.d("onCommandResult is called. " + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The first command argument holds the value that gets stored; a null or empty argument
        // list gives null rather than an exception.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only result code 0 counts as success; a failed registration stores nothing and
            // leaves any earlier token in place.
            if (miPushCommandMessage.getResultCode() == 0) {
                LogcatUtils.d(Build.BRAND + " :" + cmdArg1);
                SPUtils.getSPUtil(context).putString("Push_Token", cmdArg1);
            }
        }
    }
}
