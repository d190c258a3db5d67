/*
 * Asks the user whether the device gave a prompt tone and forwards the answer to the host
 * activity. The text link passes 1 to switchToNextPage and the button passes 2, as the choice
 * value.
 */
package fragment;

import activity.AddNotConnectedActivity;

import android.view.View;

import com.selmelin.MrCam.R;

import common.BaseFragment;

public class ConfigNetwork5Fragment extends BaseFragment implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_config_network5;
    }

    @Override
    public void initViewAndData() {
        fragmentView.findViewById(R.id.textView_no_beep_sound).setOnClickListener(this);
        fragmentView.findViewById(R.id.button_config_network5).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click on any other view matches neither case and does nothing.
        switch (v.getId()) {
            case R.id.textView_no_beep_sound:
                //点击“响铃了，但无提示音”
                ((AddNotConnectedActivity) mActivity).switchToNextPage(this, 1);
                break;
            case R.id.button_config_network5:
                //点击“响铃了且有提示音”
                ((AddNotConnectedActivity) mActivity).switchToNextPage(this, 2);
                break;
        }
    }
}
