/*
 * Fills in the phone's current network and its saved password, then on save stores the pair
 * locally before sending it to the camera picked by the "index" extra. The payload is the JSON
 * object {"ssid","pwd"}. sendParamCallback handles only the answer from that camera for that
 * parameter. A result of 0 shows a success toast and closes with result 1; anything else shows a
 * failure toast and keeps the screen open.
 */
package activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import bean.WifiBean;

import camera.Camera;
import camera.CameraManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import utils.CommonUtils;
import utils.DialogUtils;
import utils.ToastUtils;

/**
 * Sends a Wi-Fi network and password to the camera with parameter 24596. The name starts as the
 * phone's network and the password as the one saved for it.
 */
public class WifiSettingActivity extends BaseActivity {
    private EditText editName, editPwd;
    private Camera wifiCam;

    @Override
    public void initViewAndData() {
        HeaderBar headerBar = findViewById(R.id.headerBar_wifi_setting);
        headerBar.setRightBtnTitle(R.string.save);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {
                save();
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            headerBar.setHeaderTitle(bundle.getInt("title"));
            wifiCam = CameraManager.getInstance().getCameraByIndex(bundle.getInt("index"));
        }
        editName = findViewById(R.id.editText_wifi_setting_name);
        editPwd = findViewById(R.id.editText_wifi_setting_pwd);
        String ssid = CommonUtils.getWifiName(this);
        // With no current network both fields stay empty for the user to fill in.
        if (!TextUtils.isEmpty(ssid)) {
            editName.setText(ssid);
            editPwd.setText(CameraManager.getInstance().getWifiPwd(ssid));
        }
    }

    void save() {
        String ssid = editName.getText().toString().trim();
        // The name is trimmed but the password is not, so spaces at either end of the password are
        // sent and saved as typed.
        String pwd = editPwd.getText().toString();
        WifiBean wifiBean = new WifiBean();
        wifiBean.setWifiName(ssid);
        wifiBean.setWifiPwd(pwd);
        // The pair is saved before the camera answers, so it stays remembered even when the camera
        // reports failure.
        CameraManager.getInstance().saveWifi(wifiBean);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ssid", ssid);
        jsonObject.addProperty("pwd", pwd);
        sendParam(wifiCam, 24596, jsonObject.toString());
    }

    @Override
    public void sendParamCallback(String deviceID, int paramID, String param) {
        // Answers for other parameters or other cameras fall through, leaving the waiting alert
        // shown.
        if (paramID == 24596 && deviceID.equals(wifiCam.getCamBean().getDeviceID())) {
            DialogUtils.getInstance().hideWaitingAlert();
            JsonObject jsonObject = JsonParser.parseString(param).getAsJsonObject();
            // A missing "result" key is treated as failure, the same as a non-zero value.
            if (jsonObject.has("result") && jsonObject.get("result").getAsInt() == 0) {
                ToastUtils.shortToast(R.string.setUpSuccessfully);
                // Result 1 also closes DeviceSettingActivity.
                setResult(1);
                finish();
            } else {
                ToastUtils.shortToast(R.string.setUpFailed);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_setting;
    }
}
