/*
 * Plays a saved video of one device full screen in landscape. The file path is the device's save
 * folder from CommonUtils.getSavePath plus "/" plus the "videoPath" extra, and playback starts as
 * soon as the view is set up. The page closes when the back button is pressed or when the video
 * completes.
 */
package activity;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selmelin.MrCam.R;

import common.BaseActivity;

import utils.CommonUtils;
import utils.LogcatUtils;

public class LocalVideoActivity extends BaseActivity {
    private VideoView videoMp4;
    private Bundle bundle;
    /**
     * The callback returns false for every message, so handling falls through to the Handler's own
     * handleMessage.
     */
    public Handler mHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    public void initViewAndData() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        bundle = getIntent().getExtras();
        // Registered with BaseActivity under the RECEIVER_ACTION_FINISH_LOCAL action.
        registerFinishReceiver(RECEIVER_ACTION_FINISH_LOCAL);

        findViewById(R.id.imageView_local_video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before finishing so the video stops at once when the back
                // button is pressed.
                videoMp4.pause();
                finish();
            }
        });

        videoMp4 = findViewById(R.id.videoView_mp4);
        videoMp4.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });

        // Needs the extras with "deviceId" and "videoPath"; for example, a save folder X and a
        // videoPath of "a.mp4" give "X/a.mp4".
        String videoPath = CommonUtils.getSavePath(this, bundle.getString("deviceId")) +"/"+bundle.getString("videoPath");
        MediaController mediaController = new MediaController(this);

        LogcatUtils.d(videoPath);
        if (!TextUtils.isEmpty(videoPath)) {
            videoMp4.setVideoPath(videoPath);
            videoMp4.setMediaController(mediaController);
            // Playback always starts from the beginning, then runs under the attached media
            // controller.
            videoMp4.seekTo(0); //跳转到指定 位置
            videoMp4.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The full-screen flag added in initViewAndData is cleared again on the way out.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_video;
    }
}
