/*
 * Collects a new user and password and checks that the password matches its confirmation. It then
 * sends both as JSON through sendParam to the camera chosen by the "index" extra. The device's
 * answer comes back through sendParamCallback, which closes the waiting alert and either applies
 * the kept values and closes with result 1, or shows a failure toast and leaves the screen open
 * for another try.
 */
package activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import camera.Camera;
import camera.CameraManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import utils.DialogUtils;
import utils.ToastUtils;

/**
 * Changes the camera's user and password. Parameter 24593 sends them, and on success the stored
 * camera takes them and reconnects.
 */
public class UserSettingActivity extends BaseActivity {
    private EditText editUser, editPwd, editConfirm;
    private Camera userCam;
    /**
     * Filled by save and read again in sendParamCallback, so the bean gets exactly what was sent
     * even if the fields are edited while waiting.
     */
    private String newUser, newPwd;

    @Override
    public void initViewAndData() {
        HeaderBar headerBar = findViewById(R.id.headerBar_user_setting);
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
            userCam = CameraManager.getInstance().getCameraByIndex(bundle.getInt("index"));
        }
        editUser = findViewById(R.id.editText_user_setting_user);
        editPwd = findViewById(R.id.editText_user_setting_pwd);
        editConfirm = findViewById(R.id.editText_user_setting_confirm);
    }

    void save() {
        String pwd = editPwd.getText().toString().trim();
        // Both sides are trimmed, so "abc " and "abc" count as a match; any mismatch returns
        // before anything is sent.
        if (!pwd.equals(editConfirm.getText().toString().trim())) {
            ToastUtils.shortToast(R.string.userSettingText4);
            return;
        }
        // The values sent are kept, and the camera takes them only when the reply reports success.
        newUser = editUser.getText().toString().trim();
        newPwd = pwd;
        // Example payload for user u and password p: {"user":"u","pwd":"p"}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user", newUser);
        jsonObject.addProperty("pwd", newPwd);
        sendParam(userCam, 24593, jsonObject.toString());
    }

    @Override
    public void sendParamCallback(String deviceID, int paramID, String param) {
        // Answers for other parameters or other cameras are ignored, and the waiting alert stays
        // up for them.
        if (paramID == 24593 && deviceID.equals(userCam.getCamBean().getDeviceID())) {
            DialogUtils.getInstance().hideWaitingAlert();
            // Gson throws here if param is not a JSON object. An object without "result" counts as
            // failure, the same as a non-zero result.
            JsonObject jsonObject = JsonParser.parseString(param).getAsJsonObject();
            if (jsonObject.has("result") && jsonObject.get("result").getAsInt() == 0) {
                ToastUtils.shortToast(R.string.setUpSuccessfully);
                userCam.getCamBean().setDeviceUser(newUser);
                userCam.getCamBean().setDevicePwd(newPwd);
                CameraManager.getInstance().modifyCamera(userCam, true);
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
        return R.layout.activity_user_setting;
    }
}
