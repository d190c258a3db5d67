/*
 * First page of the network setup flow, whose texts, voice prompt and button target depend on the
 * "type" argument. Type 4 shows reset texts, hides the hotspot link and plays the setup5 prompt;
 * its button opens QRCodeActivity and closes the flow. Any other type plays the setup1 prompt, and
 * the button calls switchToNextPage with 2 while the hotspot link calls it with 1. Each click
 * first stops the prompt.
 */
package fragment;

import activity.AddNotConnectedActivity;
import activity.QRCodeActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelin.MrCam.R;

import common.BaseFragment;

import utils.CommonUtils;
import utils.MediaPlayerUtils;

public class ConfigNetwork1Fragment extends BaseFragment implements View.OnClickListener {


    private Bundle bundle;

    @Override
    public void initViewAndData() {
        Button button = fragmentView.findViewById(R.id.button_config_network1);
        TextView hotspot = fragmentView.findViewById(R.id.textView_config_network3);
        bundle = getArguments();
        // With no arguments, no prompt plays and the main button does nothing, though the hotspot
        // link still works.
        if(bundle != null){
            if(bundle.getInt("type") == 4){
                TextView resetStep = fragmentView.findViewById(R.id.textView_config_network2);
                resetStep.setText(R.string.configNetwork24);
                button.setText(R.string.configNetwork25);
                // INVISIBLE keeps the link's space in the layout, and an invisible view receives
                // no clicks, so its listener below stays idle.
                hotspot.setVisibility(View.INVISIBLE);
                if (CommonUtils.isChinese()) {
                    MediaPlayerUtils.getInstance().startPlay(mActivity, R.raw.wifi_config_setup5_cn);
                } else {
                    MediaPlayerUtils.getInstance().startPlay(mActivity, R.raw.wifi_config_setup5_en);
                }
            }else{
                if (CommonUtils.isChinese()) {
                    MediaPlayerUtils.getInstance().startPlay(mActivity, R.raw.wifi_config_setup1_cn);
                } else {
                    MediaPlayerUtils.getInstance().startPlay(mActivity, R.raw.wifi_config_setup1_en);
                }
            }
        }
        button.setOnClickListener(this);
        hotspot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stops the prompt before any navigation, also for clicks that match no case.
        MediaPlayerUtils.getInstance().stopPlay();
        switch (v.getId()){
            case R.id.button_config_network1:
                if(bundle != null){
                    if(bundle.getInt("type") == 4){
                        startNewActivity(QRCodeActivity.class);
                        ((AddNotConnectedActivity)mActivity).close();
                    }else{
                        ((AddNotConnectedActivity)mActivity).switchToNextPage(this, 2);
                    }
                }
                break;
            case R.id.textView_config_network3:
                ((AddNotConnectedActivity)mActivity).switchToNextPage(this, 1);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_config_network1;
    }
}
