/*
 * Hotspot step of device setup with two choices. The Wi-Fi choice moves the hosting
 * AddNotConnectedActivity to its next page. The hotspot choice reads the phone's current Wi-Fi
 * name. A name containing "HOW", "VIE" or "SAN" is added as a camera with fixed credentials, and
 * the activity closes with result 1. An empty or other name copies a fixed text to the clipboard
 * and offers to open the system Wi-Fi picker.
 */
package fragment;

import activity.AddNotConnectedActivity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;

import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.selmelin.MrCam.R;

import common.BaseFragment;

import utils.CommonUtils;
import utils.DialogUtils;

//热点配置
public class ConfigNetwork10Fragment extends BaseFragment implements View.OnClickListener {


    @Override
    public void initViewAndData() {
        fragmentView.findViewById(R.id.id_constraintLayout_config_wifi).setOnClickListener(this);
        fragmentView.findViewById(R.id.id_constraintLayout_config_ap_hotspot).setOnClickListener(this);
    }

    private void checkWifiName(){
        String ssidName = CommonUtils.getWifiName(mActivity);
        // An empty name leads to the same prompt as a name that matches none of the three
        // substrings.
        if(TextUtils.isEmpty(ssidName)){
            showJumpWifi();
        }else{
            if(ssidName.contains("HOW") || ssidName.contains("VIE") ||
                    ssidName.contains("SAN")){
                // A negative return from addCamera leaves the user on this page with no message.
                if(CommonUtils.addCamera("IPCAM", ssidName, "admin", "admin", false) >= 0){
                    mActivity.setResult(1);
                    ((AddNotConnectedActivity)mActivity).close();
                }
            }else{
                showJumpWifi();
            }
        }
    }

    private void showJumpWifi(){
        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is filled before the alert appears, so the text is already there when the
        // user reaches the Wi-Fi picker.
        ClipData clipData = ClipData.newPlainText("Label", "168168168");
        cm.setPrimaryClip(clipData);
        DialogUtils.getInstance().showNormalAlert(mActivity, null, mActivity.getString(R.string.hotspotPasswordHasBeenCopied), new OnConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent();
                intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_constraintLayout_config_ap_hotspot:
                checkWifiName();
                break;
            case R.id.id_constraintLayout_config_wifi:
                ((AddNotConnectedActivity)mActivity).switchToNextPage(this, -1);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_config_network10;
    }
}
