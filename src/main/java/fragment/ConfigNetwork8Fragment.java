/*
 * Single-button page whose handler moves backward through the host activity's page flow, not
 * forward, by calling switchToBeforePage with -1.
 */
package fragment;

import activity.AddNotConnectedActivity;

import android.view.View;

import com.selmelin.MrCam.R;

import common.BaseFragment;

public class ConfigNetwork8Fragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_config_network8;
    }

    @Override
    public void initViewAndData() {
        // The outer fragment is named explicitly because inside the anonymous listener, this
        // refers to the listener.
        fragmentView.findViewById(R.id.button_config_network8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击”重新配网“，返回到开始的点击界面，重头开始
                ((AddNotConnectedActivity) mActivity).switchToBeforePage(ConfigNetwork8Fragment.this, -1);
            }
        });
    }
}
