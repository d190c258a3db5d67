/*
 * Starts the app's launcher activity in Robolectric, follows the activity it starts after the
 * delay, and prints that screen's visible view tree with ids and texts.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.selmelin.MrCam.LaunchActivity;

/**
 * The README's start command: starts the app in Robolectric, its host (the application from the manifest, the
 * launcher activity, the main screen after the splash) and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        System.out.println("started: " + launch.getClass().getName());
        // Advancing the main looper one second lets the launch screen's delayed work run, so it
        // has started the next activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(launch).getNextStartedActivity();
        // The started class comes from the intent's component name and is built with that intent,
        // so it gets the extras the launcher passed.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        System.out.println("main screen: " + main.getClass().getName());
        print(main.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Hidden views and everything under them are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views without an id have a nonpositive id, which getResourceEntryName cannot resolve.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
