/*
 * The profile tab, with three rows: cloud account, system settings and software version. The
 * account row opens the logout or login screen according to the cloud login state at the time of
 * the tap. onResume refreshes the account label, so it reflects a login or logout done in those
 * screens.
 */
package fragment;

import activity.CloudLoginActivity;
import activity.CloudLogoutActivity;
import activity.SoftwareVersionActivity;
import activity.SystemSettingActivity;

import android.view.View;
import android.widget.TextView;

import com.selmelin.MrCam.R;

import common.BaseFragment;

import utils.CloudStorageUtils;

public class MineFragment extends BaseFragment implements  View.OnClickListener{


    /**
     * Shows either the logged-in account name or a login prompt; it is filled in onResume.
     */
    private TextView textLogin;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }


    @Override
    public void initViewAndData() {
        textLogin = fragmentView.findViewById(R.id.textView_mine1);
        fragmentView.findViewById(R.id.id_linearLayout_mine1).setOnClickListener(this);
        fragmentView.findViewById(R.id.id_linearLayout_mine2).setOnClickListener(this);
        fragmentView.findViewById(R.id.id_linearLayout_mine3).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_linearLayout_mine1:
                // The login state is read at tap time, so the row always opens the screen that
                // fits the current state.
                startNewActivity(CloudStorageUtils.getInstance().isLogin ? CloudLogoutActivity.class : CloudLoginActivity.class);
                break;
            case R.id.id_linearLayout_mine2:
                startNewActivity(SystemSettingActivity.class);
                break;
            case R.id.id_linearLayout_mine3:
                startNewActivity(SoftwareVersionActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment comes back to the foreground, so returning from the login or
        // logout screen updates the label.
        if (CloudStorageUtils.getInstance().isLogin){
            textLogin.setText(CloudStorageUtils.getInstance().account);
        }else {
            textLogin.setText(R.string.welcomePleaseLogIn);
        }
    }
}
