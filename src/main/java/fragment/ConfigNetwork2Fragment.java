/*
 * Setup page showing a reset picture chosen by the "reset_image" argument, with other texts for
 * types 1, 2 and 3. Its button sends the hosting AddNotConnectedActivity back to the previous
 * page. When play_voice is set, the setup4 voice prompt plays whenever the page is shown again.
 */
package fragment;

import activity.AddNotConnectedActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelin.MrCam.R;

import common.BaseFragment;

import utils.CommonUtils;
import utils.MediaPlayerUtils;

public class ConfigNetwork2Fragment extends BaseFragment {

    private Bundle bundle;

    @Override
    public void initViewAndData() {
        ImageView imageView = fragmentView.findViewById(R.id.imageView_reset);
        TextView startReset = fragmentView.findViewById(R.id.textView_config_network4);
        Button button = fragmentView.findViewById(R.id.button_reset_successfully);
        bundle = getArguments();
        if(bundle != null){
            // getInt gives 0 when the key is missing, and resource id 0 shows no image.
            imageView.setImageResource(bundle.getInt("reset_image"));
            int type = bundle.getInt("type");
            if(type == 1 || type == 2 || type == 3){
                startReset.setText(R.string.configNetwork20);
                button.setText(R.string.configNetwork25);
            }
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddNotConnectedActivity)mActivity).switchToBeforePage(ConfigNetwork2Fragment.this, -1);
            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden && bundle != null && bundle.getBoolean("play_voice")){
            if(CommonUtils.isChinese()){
                MediaPlayerUtils.getInstance().startPlay(mActivity, R.raw.wifi_config_setup4_cn);
            }else{
                MediaPlayerUtils.getInstance().startPlay(mActivity, R.raw.wifi_config_setup4_en);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_config_network2;
    }
}
