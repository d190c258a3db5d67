/*
 * Modal progress popup for a camera download. A Timer polls the Camera object every 500 ms on its
 * own thread and posts dPercent to the UI thread. Once downloadFinish is true, the timer stops
 * itself and, on the UI thread, reports onDownloadFinished and closes the popup. The stop button
 * ends polling and reports onOk instead. A null dTimer marks that polling has ended, which keeps
 * onDismiss from reporting onOk a second time after either path.
 */
package custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import camera.Camera;

import com.lxj.xpopup.core.CenterPopupView;
import com.selmelin.MrCam.R;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadProgressPopupView extends CenterPopupView implements View.OnClickListener {

    private Timer dTimer;
    private downloadListener dListener;
    private final Activity activity;
    private Camera camera;
    private TextView textProgress;
    private ProgressBar progressBar;

    public DownloadProgressPopupView(Context context) {
        super(context);
        // The context must be an Activity: the cast throws otherwise, and runOnUiThread below
        // relies on it.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        textProgress = findViewById(R.id.textView_progress);
        progressBar = findViewById(R.id.progressBar_progress);
        findViewById(R.id.button_stop_progress).setOnClickListener(this);
        dTimer = new Timer();
        // Call setCamera before the popup is created, because the task reads camera with no null
        // check. The first run starts at once (delay 0).
        dTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(camera.dPercent);
                    }
                });

                // Checked on the timer thread right after the progress post, so the last
                // percentage is queued on the UI thread ahead of the finish callback.
                if (camera.downloadFinish) {
                    if (dTimer != null) {
                        dTimer.cancel();
                        // Nulled before dismiss runs, so onDismiss sees polling as ended and does
                        // not also call onOk.
                        dTimer = null;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dListener != null) {
                                dListener.onDownloadFinished();
                            }
                            dismiss();
                        }
                    });
                }
            }
        }, 0, 500);
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Closed by the back key or a tap outside while still polling: the download stops as
        // with the stop button.
        if (dTimer != null) {
            onClick(null);
        }
    }

    public void setdListener(downloadListener dListener) {
        this.dListener = dListener;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * A value of 42 shows as "42%" and sets the bar to 42. The views come from onCreate, so a call
     * before the popup is created throws.
     */
    public void setProgress(int progress) {
        String text = progress + "%";
        textProgress.setText(text);
        progressBar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        // The same steps serve the stop button and the onDismiss call with a null view, since v is
        // never read.
        if (dTimer != null) {
            dTimer.cancel();
            dTimer = null;
        }
        if (dListener != null) {
            dListener.onOk();
        }
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_progress_remote;
    }

    public interface downloadListener {
        void onOk();
        void onDownloadFinished();
    }
}
