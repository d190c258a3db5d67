/*
 * Drives the sound-wave network setup step. When shown, it reads the Wi-Fi name and password from
 * the hosting AddNotConnectedActivity and may play a spoken prompt. A button click starts a
 * 30-second countdown on a Timer whose ticks are posted to the UI thread. playSoundWaves
 * decrements the shared countDown, plays the sound wave carrying ssid and pwd at three points, and
 * at zero stops everything and asks the activity to open the LAN step. Hiding or destroying the
 * fragment cancels the timer and stops the sound wave.
 */
package fragment;

import activity.AddNotConnectedActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selmelin.MrCam.R;

import common.BaseFragment;

import java.util.Timer;
import java.util.TimerTask;

import utils.CommonUtils;
import utils.MediaPlayerUtils;
import utils.SoundWaveUtils;

public class ConfigNetwork4Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * Seconds left. It is reset to 30 on each click and decremented once per tick on the UI
     * thread.
     */
    private int countDown;
    /**
     * Non-null only while a countdown runs. The null check in onClick keeps repeated clicks from
     * starting a second timer.
     */
    private Timer countDownTimer;
    private TextView textCount;
    private ConstraintLayout constraintGif;
    /**
     * Captured each time the page is shown, so the sound wave uses the credentials current at that
     * moment.
     */
    private String ssid;
    private String pwd;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_config_network4;
    }

    @Override
    public void initViewAndData() {
        textCount = fragmentView.findViewById(R.id.textView_sonic_count_down);
        fragmentView.findViewById(R.id.button_config_network4).setOnClickListener(this);

        constraintGif = fragmentView.findViewById(R.id.id_constraintLayout_sonic_gif);
        ImageView imageView = fragmentView.findViewById(R.id.imageView_sonic_gif);
        Glide.with(mActivity).load(R.mipmap.sonic_configuration)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ssid = ((AddNotConnectedActivity) mActivity).getWifiName();
            pwd = ((AddNotConnectedActivity) mActivity).getWifiPwd();

            // Arguments may be absent, in which case the spoken prompt stays off.
            Bundle bundle = getArguments();
            boolean playVoice = false;
            if (bundle != null) {
                playVoice = bundle.getBoolean("play_voice");
            }
            if (playVoice) {
                if (CommonUtils.isChinese()) {
                    MediaPlayerUtils.getInstance().startPlay(mActivity, R.raw.wifi_config_setup3_cn);
                } else {
                    MediaPlayerUtils.getInstance().startPlay(mActivity, R.raw.wifi_config_setup3_en);
                }
            }
        } else {
            // Leaving the page ends the countdown and any sound wave, so neither carries on behind
            // another page.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            SoundWaveUtils.getInstance().stopPlay();
        }
    }

    @Override
    public void onClick(View v) {
        constraintGif.setVisibility(View.VISIBLE);
        // Stops the spoken prompt so it does not overlap the sound wave.
        MediaPlayerUtils.getInstance().stopPlay();
        countDown = 30;
        String text = countDown + "s";
        textCount.setText(text);
        // A click during a running countdown only resets countDown to 30; the existing timer keeps
        // ticking.
        if (countDownTimer == null) {
            countDownTimer = new Timer();
            // The first tick fires at once, then every 1000 ms. The work is moved to the UI thread
            // because it updates the TextView.
            countDownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //播放音波
                            playSoundWaves();
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    private void playSoundWaves() {
        countDown--;
        String text = countDown + "s";
        textCount.setText(text);

        // The first tick takes 30 to 29, so the wave starts immediately. It repeats at 19 and 9,
        // roughly every ten seconds.
        if (countDown == 29) {
            SoundWaveUtils.getInstance().startNewPlay(ssid, pwd);
        }
        if (countDown == 19) {
            SoundWaveUtils.getInstance().startNewPlay(ssid, pwd);
        }
        if (countDown == 9) {
            SoundWaveUtils.getInstance().startNewPlay(ssid, pwd);
        }
        // At zero the timer is cancelled and nulled before openLan, so no later tick can drive
        // countDown below zero.
        if (countDown == 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            SoundWaveUtils.getInstance().stopPlay();
            ((AddNotConnectedActivity) mActivity).openLan();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        SoundWaveUtils.getInstance().stopPlay();
    }
}
