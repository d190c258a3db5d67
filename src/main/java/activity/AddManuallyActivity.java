/*
 * Lets the user type a camera's ID, name, user and password, and on save either registers a new
 * camera or rewrites an existing one. initViewAndData wires the header's back and save buttons and
 * finds the four fields. When there are extras, it also loads the chosen camera into editCam and
 * fills the fields from its bean. save later uses whether editCam is null to pick between calling
 * CommonUtils.addCamera and changing the bean in place before handing it to
 * CameraManager.modifyCamera.
 */
package activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import bean.CameraBean;

import camera.Camera;
import camera.CameraManager;

import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import utils.CommonUtils;

/**
 * Adds a camera from its ID, name, user and password. With extras ("index", "title") it edits that
 * camera instead, and its ID cannot be changed.
 */
public class AddManuallyActivity extends BaseActivity {
    private EditText editId, editName, editUser, editPwd;
    /**
     * Set only when the screen is opened with extras; null means add mode, and save relies on that
     * to choose its branch.
     */
    private Camera editCam;

    @Override
    public void initViewAndData() {
        HeaderBar headerBar = findViewById(R.id.headerBar_add_manually);
        headerBar.setHeaderTitle(R.string.addDevice);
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
        editId = findViewById(R.id.editText_add_manually_id);
        editName = findViewById(R.id.editText_add_manually_name);
        editUser = findViewById(R.id.editText_add_manually_user);
        editPwd = findViewById(R.id.editText_add_manually_pwd);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            headerBar.setHeaderTitle(bundle.getInt("title"));
            editCam = CameraManager.getInstance().getCameraByIndex(bundle.getInt("index"));
            CameraBean bean = editCam.getCamBean();
            editId.setText(bean.getDeviceID());
            // In edit mode the ID is shown but locked, and the edit branch of save never reads it.
            editId.setEnabled(false);
            editName.setText(bean.getDeviceName());
            editUser.setText(bean.getDeviceUser());
            editPwd.setText(bean.getDevicePwd());
        }
    }

    void save() {
        // Each value is trimmed before use, so leading or trailing spaces are never stored.
        String name = editName.getText().toString().trim();
        String user = editUser.getText().toString().trim();
        String pwd = editPwd.getText().toString().trim();
        if (editCam == null) {
            // Result 1 makes MainActivity show the device list.
            if (CommonUtils.addCamera(name, editId.getText().toString().trim(), user, pwd, false) == 0) {
                // Only a return of 0 reaches here; any other value leaves the screen open with the
                // typed text kept.
                setResult(1);
                finish();
            }
        } else {
            CameraBean bean = editCam.getCamBean();
            bean.setDeviceName(name);
            bean.setDeviceUser(user);
            bean.setDevicePwd(pwd);
            // The bean is changed in place on the Camera held by CameraManager, and only then is
            // that camera passed to modifyCamera. Unlike the add branch, it finishes without
            // setting a result.
            CameraManager.getInstance().modifyCamera(editCam, true);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_manually;
    }
}
