/*
 * Drives the app from launch to exit under Robolectric, whose main looper is paused, so the tests
 * move its clock by hand. The splash screen must start MainActivity only once a full second has
 * passed and must finish itself. MainActivity is then built from the splash screen's intent. Each
 * tab's radio button is clicked and the test checks the header text and which fragment is not
 * hidden. Two quick Back presses must close the screen, and presses more than 2 s apart must not.
 */
package com.selmelin.MrCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import fragment.AddDeviceFragment;
import fragment.DeviceFragment;
import fragment.MineFragment;
import support.AppTest;

public class StartTest extends AppTest {

    /** Splash for 1 s, then the main screen with its three tabs; Back once prompts, twice exits. */
    @Test
    public void splashOpensMainScreenWhoseTabsSwitchAndBackTwiceExits() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Only half of the splash delay has passed, so nothing may have been started yet.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(launch).getNextStartedActivity());
        // The clock now stands at 1000 ms, so the splash screen must have fired its intent.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        // MainActivity is built from the splash screen's own intent, so it gets whatever extras
        // the splash screen put there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView title = main.findViewById(R.id.header_title);
        assertEquals(main.getString(R.string.device), title.getText().toString());
        assertTrue(visible(main, DeviceFragment.class));

        main.findViewById(R.id.radiobutton_add).performClick();
        // The tab switch may be posted to the looper, so it is run before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.addDevice), title.getText().toString());
        assertTrue(visible(main, AddDeviceFragment.class));
        assertFalse(visible(main, DeviceFragment.class));

        main.findViewById(R.id.radiobutton_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.mine), title.getText().toString());
        assertTrue(visible(main, MineFragment.class));

        // The first press only shows the exit toast and leaves the activity open.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.exitPrompt), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press comes straight after the first, inside the 2 s window, so the activity
        // finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Back presses more than 2 s apart only prompt again. */
    @Test
    public void backPressesFarApartOnlyPrompt() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // The thread sleeps in real time rather than advancing the looper, and 2100 ms is just
        // past the 2 s window.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    /**
     * Returns the hidden state of the first fragment of that class in the manager, and false when
     * none has been added.
     */
    private static boolean visible(MainActivity main, Class<?> type) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return !f.isHidden();
            }
        }
        return false;
    }
}
