/*
 * Setup page where the user gives the Wi-Fi network the camera should join. The name field is
 * filled only from the phone's current connection, and the password field from CameraManager's
 * entry for that name. Both are refreshed when the page is shown again and when the name is
 * tapped. The next button saves the pair through CameraManager, stops any voice prompt, hands the
 * pair to the hosting AddNotConnectedActivity and moves to its next page. An eye icon toggles
 * whether the password is shown.
 */
package fragment;

import activity.AddNotConnectedActivity;

import android.content.Intent;
import android.os.Bundle;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import bean.WifiBean;

import camera.CameraManager;

import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.selmelin.MrCam.R;

import common.BaseFragment;

import utils.CommonUtils;
import utils.DialogUtils;
import utils.MediaPlayerUtils;

public class ConfigNetwork3Fragment extends BaseFragment implements View.OnClickListener {

    private EditText editWifiName, editWifiPwd;
    /**
     * Starts true, so the first tap on the icon shows the password; each tap flips it.
     */
    private boolean isHide = true;
    private ImageView imageVisibility;


    @Override
    public void initViewAndData() {

        editWifiName = fragmentView.findViewById(R.id.editText_wifi_name);
        // TYPE_NULL keeps the keyboard from opening, so the name cannot be typed and comes only
        // from setWifiInfo.
        editWifiName.setInputType(InputType.TYPE_NULL);
        editWifiPwd = fragmentView.findViewById(R.id.editText_wifi_pwd);
        fragmentView.findViewById(R.id.id_linearLayout_wifi_name).setOnClickListener(this);
        editWifiName.setOnClickListener(this);
        fragmentView.findViewById(R.id.button_config_network3).setOnClickListener(this);
        imageVisibility = fragmentView.findViewById(R.id.imageView_pwd_visibility);
        imageVisibility.setOnClickListener(this);
    }


    private void setWifiInfo() {
        String SSIDName = CommonUtils.getWifiName(mActivity);
        // With no current Wi-Fi name, the fields are left as they are and the user is offered the
        // system Wi-Fi picker instead.
        if (TextUtils.isEmpty(SSIDName)) {
            DialogUtils.getInstance().showNormalAlert(mActivity, null, mActivity.getString(R.string.pleaseConnectWIFI), new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent();
                    intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                    startActivity(intent);
                }
            });
        } else {
            editWifiName.setText(SSIDName);
            // Prefills whatever password CameraManager returns for this name; the user can still
            // edit it.
            String pass = CameraManager.getInstance().getWifiPwd(SSIDName);
            editWifiPwd.setText(pass);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setWifiInfo();
            Bundle bundle = getArguments();
            boolean isPlay = false;
            if (bundle != null) {
                isPlay = bundle.getBoolean("play_voice");
            }
            if (!isPlay) return;
            if (CommonUtils.isChinese()) {
                MediaPlayerUtils.getInstance().startPlay(mActivity, R.raw.wifi_config_setup2_cn);
            } else {
                MediaPlayerUtils.getInstance().startPlay(mActivity, R.raw.wifi_config_setup2_en);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_linearLayout_wifi_name:
            case R.id.editText_wifi_name:
                setWifiInfo();
                break;
            case R.id.button_config_network3:
                String ssidName = editWifiName.getText().toString().trim();
                // The password is taken as typed, spaces included. An empty password is accepted.
                String wifiPwd = editWifiPwd.getText().toString();
                // An empty name re-reads the current Wi-Fi instead of moving on, which brings up
                // the Wi-Fi picker prompt when there is no connection.
                if (TextUtils.isEmpty(ssidName)) {
                    setWifiInfo();
                } else {
                    WifiBean info = new WifiBean();
                    info.setWifiName(ssidName);
                    info.setWifiPwd(wifiPwd);
                    CameraManager.getInstance().saveWifi(info);
                    // Stops the voice prompt so it does not keep playing over the next page.
                    MediaPlayerUtils.getInstance().stopPlay();
                    ((AddNotConnectedActivity) mActivity).setWifiInfo(ssidName, wifiPwd);
                    ((AddNotConnectedActivity) mActivity).switchToNextPage(this, -1);
                }
                break;
            case R.id.imageView_pwd_visibility:
                if (isHide) {
                    isHide = false;
                    // Showing the password switches the input type; hiding it restores the text
                    // class with the password variation, which masks the text again.
                    editWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imageVisibility.setImageResource(R.mipmap.icon_password_visible);
                } else {
                    isHide = true;
                    editWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imageVisibility.setImageResource(R.mipmap.icon_password_invisible);
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_config_network3;
    }
}
