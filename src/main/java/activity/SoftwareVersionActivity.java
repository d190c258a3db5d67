/*
 * Shows the app's version name under a header titled with the software-version string. The
 * header's back button closes the screen and its right button does nothing.
 */
package activity;

import android.view.View;
import android.widget.TextView;

import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import utils.CommonUtils;

public class SoftwareVersionActivity extends BaseActivity {
    private HeaderBar headerBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_software_version;
    }

    @Override
    public void initViewAndData() {
        headerBar = findViewById(R.id.headerBar_app_version);
        headerBar.setHeaderTitle(R.string.softwareVersion);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View btnBack) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View btnRight) {

            }
        });

        TextView textView = findViewById(R.id.textView_app_version);
        String versionName = CommonUtils.getVerName(this);
        // The text reads as the localized "software version" label, a colon and the version name
        // from CommonUtils, for example "Label:1.0".
        String verName = String.format("%s:%s",getResources().getString(R.string.softwareVersion), versionName);
        textView.setText(verName);
    }
}
