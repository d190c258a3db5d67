/*
 * Exercises the Mine tab of MainActivity and the system settings screens under Robolectric. The
 * first test follows each Mine entry to the intent it starts, and checks the login label before
 * and after CloudStorageUtils is set to a logged-in account. The second test toggles the
 * alarm-notification preference through the settings list, then picks and saves a language. Saving
 * ends in a process exit, which the test intercepts with a SecurityManager. The helpers press
 * views, read their text and pull the next started intent from the activity's shadow.
 */
package mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import activity.MultilingualActivity;
import activity.SoftwareVersionActivity;
import activity.SystemSettingActivity;
import com.selmelin.MrCam.MainActivity;
import com.selmelin.MrCam.R;
import support.AppTest;
import utils.CloudStorageUtils;
import utils.SPUtils;

public class MineTest extends AppTest {

    /** Mine tab: login label (prompt, or the account once logged in) and its account, settings and version entries. */
    @Test
    public void mineTabShowsLoginLabelAndOpensAccountSettingsAndVersion() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.radiobutton_me).performClick();
        // Drains the main looper so the tab switch finishes before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.welcomePleaseLogIn), text(main.findViewById(R.id.textView_mine1)));
        // While not logged in, the first entry opens the login screen. After login the same entry
        // opens the logout screen instead.
        assertEquals("activity.CloudLoginActivity", open(main, R.id.id_linearLayout_mine1).getComponent().getClassName());
        assertEquals("activity.SystemSettingActivity", open(main, R.id.id_linearLayout_mine2).getComponent().getClassName());
        Intent version = open(main, R.id.id_linearLayout_mine3);
        assertEquals("Software version:1.0", text(Robolectric.buildActivity(SoftwareVersionActivity.class, version).setup()
                .get().findViewById(R.id.textView_app_version)));

        // as a cloud log-in leaves it; the label follows on return
        CloudStorageUtils.getInstance().isLogin = true;
        CloudStorageUtils.getInstance().account = "me@example.com";
        // Pausing and resuming makes the tab read the login state again, so the label changes
        // without a new activity.
        controller.pause().resume();
        assertEquals("me@example.com", text(main.findViewById(R.id.textView_mine1)));
        assertEquals("activity.CloudLogoutActivity", open(main, R.id.id_linearLayout_mine1).getComponent().getClassName());
    }

    /** Alarm notification on/off, and the language chosen and saved restarts the app in Chinese. */
    @Test
    public void systemSettingsToggleAlarmAndRestartInChosenLanguage() {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        RecyclerView rows = settings.findViewById(R.id.recycler_system_setting);
        // Each row reads as title|subtitle. The language row starts on follow-system and the alarm
        // row starts On.
        assertEquals("Language|Follow system / 跟随系统", row(rows, 0));
        assertEquals("Alarm notification|On", row(rows, 1));
        click(rows.getChildAt(1));
        assertEquals("Alarm notification|Off", row(rows, 1));
        // The toggle is stored under alarm_toast. The two reads use opposite defaults, so each
        // assertion would fail if the key were missing.
        assertFalse(SPUtils.getSPUtil(settings).getBoolean("alarm_toast", true));
        click(rows.getChildAt(1));
        assertTrue(SPUtils.getSPUtil(settings).getBoolean("alarm_toast", false));

        // The language row starts MultilingualActivity, which is built from the intent it started.
        rows.getChildAt(0).performClick();
        Intent languages = shadowOf(settings).getNextStartedActivity();
        MultilingualActivity chooser = Robolectric.buildActivity(MultilingualActivity.class, languages).setup().get();
        RecyclerView list = chooser.findViewById(R.id.recycler_multilingual);
        // Entry 0 (follow system) is checked at first. Picking entry 2 moves the only check mark
        // to it.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imageView_item_select_multilingual).getVisibility());
        click(list.getChildAt(2));
        assertEquals("简体中文", text(list.getChildAt(2).findViewById(R.id.textView_item_multilingual)));
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.imageView_item_select_multilingual).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imageView_item_select_multilingual).getVisibility());
        // saving restarts the process: keep this JVM alive through its System.exit
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            chooser.findViewById(R.id.header_right_button).performClick();
        } catch (SecurityException exit) {
            // Only exit status 0 is accepted. If no exit happens, the catch is skipped and the
            // checks below still test the restart.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Cleared in finally so no later test runs under this manager.
            System.setSecurityManager(null);
        }
        // Saving also kills the process, which ShadowProcess records, and starts MainActivity with
        // exactly NEW_TASK and CLEAR_TASK set.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent restart = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // Rebuilt from the restart intent, the header and the Mine tab show Chinese text, and a
        // new settings screen names the chosen language in Chinese.
        assertEquals("设备 我的", text(main.findViewById(R.id.header_title)) + " " + text(main.findViewById(R.id.radiobutton_me)));
        settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        assertEquals("多语言|简体中文", row(settings.findViewById(R.id.recycler_system_setting), 0));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        // Lets the row's posted update run before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent open(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Joins the row's title and subtitle with '|' so one string checks both.
     */
    private static String row(RecyclerView rows, int index) {
        View row = rows.getChildAt(index);
        return text(row.findViewById(R.id.textView_title_main)) + "|" + text(row.findViewById(R.id.textView_title_sub));
    }
}
