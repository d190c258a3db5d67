/*
 * Handles the step after the device light check. The "no blink" link advances the host with 1. The
 * confirm button either advances with 2 or, when the arguments carry type 1, checks the phone's
 * current Wi-Fi. If the connected network name contains one of three markers, it is added as a
 * camera and the activity closes with result 1; otherwise a password is copied to the clipboard
 * and the system Wi-Fi list is offered. The fragment listens for the app returning to the
 * foreground, so the check repeats after the user comes back from Wi-Fi settings.
 */
package fragment;

import activity.AddNotConnectedActivity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;

import application.MyApplication;

import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.selmelin.MrCam.R;

import common.BaseFragment;

import utils.CommonUtils;
import utils.DialogUtils;

public class ConfigNetwork9Fragment extends BaseFragment implements View.OnClickListener, MyApplication.ApplicationListener {
    /**
     * Kept so onClick can skip its blink branch when the fragment had no arguments.
     */
    private Bundle bundle;
    /**
     * Read once from the arguments. A value of 1 selects the Wi-Fi name check; any other value
     * advances the page flow.
     */
    private int type;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_config_network9;
    }

    @Override
    public void initViewAndData() {
        ((MyApplication) mActivity.getApplication()).registerListener(this);
        fragmentView.findViewById(R.id.textView_blue_light_no_blink).setOnClickListener(this);
        fragmentView.findViewById(R.id.button_config_network9).setOnClickListener(this);
        bundle = getArguments();
        type = bundle.getInt("type");
    }

    private void checkWifiName() {
        String wifiName = CommonUtils.getWifiName(mActivity);
        // An empty name means no readable Wi-Fi and is handled the same as a name that does not
        // match.
        if (TextUtils.isEmpty(wifiName)) {
            showJumpWifi();
        } else {
            if (wifiName.contains("HOW")
                    || wifiName.contains("VIE")
                    || wifiName.contains("SAN")) {
                // A negative return from addCamera counts as failure. The page then stays open and
                // nothing is shown.
                if (CommonUtils.addCamera("IPCAM", wifiName, "admin", "admin", false) >= 0) {
                    // The result is set before closing so it reaches whichever activity started
                    // this one.
                    mActivity.setResult(1);
                    ((AddNotConnectedActivity) mActivity).close();
                }
            } else {
                showJumpWifi();
            }
        }
    }

    private void showJumpWifi() {
        // The text goes on the clipboard first so it can be pasted when the system Wi-Fi list asks
        // for a password.
        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", "168168168");
        cm.setPrimaryClip(clipData);

        DialogUtils.getInstance().showNormalAlert(mActivity,
                null, mActivity.getString(R.string.hotspotPasswordHasBeenCopied), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent();
                        // The system Wi-Fi network list opens only after the user confirms the
                        // alert.
                        intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_blue_light_no_blink:
                //点击“蓝灯未闪烁”
                ((AddNotConnectedActivity) mActivity).switchToNextPage(this, 1);
                break;
            case R.id.button_config_network9:
                //点击“蓝灯快速闪烁”
                if (bundle != null) {
                    if (type == 1) {
                        checkWifiName();
                    } else {
                        ((AddNotConnectedActivity) mActivity).switchToNextPage(this, 2);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MyApplication) mActivity.getApplication()).unRegisterListener(this);
    }

    @Override
    public void enterAPP() {
        // Repeats the check when the app returns to the foreground, so a user coming back from the
        // Wi-Fi list is handled without pressing the button again.
        if (type == 1) {
            checkWifiName();
        }
    }

    /**
     * Nothing happens when the app goes to the background.
     */
    @Override
    public void enterBg() {

    }
}
