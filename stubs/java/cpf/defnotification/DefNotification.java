// Stand-in for the DefNotification library (not served): an in-app banner added at the top of the activity's decor
// view, removed after its duration or by hide() (safe to repeat), calling the click listener when tapped.
package cpf.defnotification;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DefNotification {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private View contentView;
    private int duration;

    public DefNotification(Activity activity) {
        this.activity = activity;
    }

    /** Inflates at once, so findViewById works before show(). */
    public DefNotification setContentView(int layoutRes) {
        contentView = LayoutInflater.from(activity).inflate(layoutRes, (ViewGroup) activity.getWindow().getDecorView(), false);
        return this;
    }

    public DefNotification setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public DefNotification setOnClickListener(View.OnClickListener listener) {
        contentView.setOnClickListener(listener);
        return this;
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public void show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(contentView);
        handler.postDelayed(hideTask, duration);
    }

    public void hide() {
        handler.removeCallbacks(hideTask);
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
    }
}
