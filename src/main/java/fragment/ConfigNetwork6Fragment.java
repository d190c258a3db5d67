/*
 * Single-button page that calls switchToNextPage on the host activity with -1, leaving the choice
 * of page to that activity.
 */
package fragment;

import activity.AddNotConnectedActivity;

import android.view.View;

import com.selmelin.MrCam.R;

import common.BaseFragment;

public class ConfigNetwork6Fragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_config_network6;
    }

    @Override
    public void initViewAndData() {
        // Inside the anonymous listener, this would be the listener, so the fragment is passed as
        // ConfigNetwork6Fragment.this.
        fragmentView.findViewById(R.id.button_config_network6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddNotConnectedActivity) mActivity).switchToNextPage(ConfigNetwork6Fragment.this, -1);
            }
        });
    }
}
