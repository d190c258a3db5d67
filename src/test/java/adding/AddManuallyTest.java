/*
 * Checks the manual add screen in three passes that share state. A first save stores a camera in
 * the CameraManager singleton and in the LitePal table. A second save with the same ID in lower
 * case is refused. Tapping the listed row then reopens the screen in edit mode to change that
 * camera. The other adding tests import openFromAddTab, describe, idle and text from here.
 * describe renders a CameraBean as id/name/user/password/visitor, so whole records compare as one
 * string.
 */
package adding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import activity.AddManuallyActivity;
import bean.CameraBean;
import camera.Camera;
import camera.CameraManager;
import com.selmelin.MrCam.MainActivity;
import com.selmelin.MrCam.R;
import support.AppTest;

public class AddManuallyTest extends AppTest {

    /** Add -> Add manually: saved, connected, listed; the same ID again is refused; the row's name edits it. */
    @Test
    public void addManuallyThenDuplicateRefusedThenEditFromList() throws Exception {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        IntentForResult started = openFromAddTab(main, R.id.textView_add_manually);
        assertEquals(AddManuallyActivity.class.getName(), started.intent.getComponent().getClassName());
        AddManuallyActivity add = Robolectric.buildActivity(AddManuallyActivity.class, started.intent).setup().get();
        // Pausing and stopping the main screen while the add screen is in front lets the later
        // restart and resume act as a return from the child screen.
        mainController.pause().stop();
        assertEquals(main.getString(R.string.addDevice), text(add, R.id.header_title));
        save(add, "ABCD-123456-EFGHI", "Door", "user1", "pwd1");
        assertTrue(add.isFinishing());
        assertEquals(1, shadowOf(add).getResultCode());
        Camera camera = CameraManager.getInstance().getCameraByIndex(0);
        assertEquals("ABCD-123456-EFGHI/Door/user1/pwd1/false", saved());
        // Connection happens off the test thread, so this polls up to 100 times at 20 ms, about
        // two seconds, for status 1 before asserting it.
        for (int i = 0; i < 100 && camera.status != 1; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, camera.status);
        // Result code 1 is handed to the main screen with the started intent; afterwards the
        // device list tab is expected to be checked and to show the new row.
        shadowOf(main).receiveResult(started.intent, 1, null);
        mainController.restart().resume();
        idle();
        assertTrue(((RadioButton) main.findViewById(R.id.radiobutton_deviceList)).isChecked());
        View row = ((RecyclerView) main.findViewById(R.id.recycler_device)).getChildAt(0);
        assertEquals("Door", text(row, R.id.textView_device_name));

        AddManuallyActivity again = Robolectric.buildActivity(AddManuallyActivity.class).setup().get();
        // The ID differs from the saved one only in case, yet the screen refuses it and stays
        // open, leaving the single stored row unchanged.
        save(again, "abcd-123456-efghi", "Other", "admin", "admin");
        idle();
        assertEquals(main.getString(R.string.deviceAlreadyExists), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals("ABCD-123456-EFGHI/Door/user1/pwd1/false", saved());

        row.findViewById(R.id.textView_device_name).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        AddManuallyActivity editor = Robolectric.buildActivity(AddManuallyActivity.class, edit).setup().get();
        assertEquals(main.getString(R.string.editDevice), text(editor, R.id.header_title));
        // In edit mode the ID field is disabled, so the save below keeps the original ID.
        assertFalse(editor.findViewById(R.id.editText_add_manually_id).isEnabled());
        assertEquals("ABCD-123456-EFGHI Door user1 pwd1", text(editor, R.id.editText_add_manually_id) + " "
                + text(editor, R.id.editText_add_manually_name) + " " + text(editor, R.id.editText_add_manually_user)
                + " " + text(editor, R.id.editText_add_manually_pwd));
        save(editor, "ABCD-123456-EFGHI", "Garage", "user2", "pwd2");
        assertTrue(editor.isFinishing());
        // The edit changes the same Camera object already held by the manager, as well as the
        // stored row.
        assertEquals("ABCD-123456-EFGHI/Garage/user2/pwd2/false", describe(camera.getCamBean()));
        assertEquals("ABCD-123456-EFGHI/Garage/user2/pwd2/false", saved());
    }

    /** Main screen -> Add tab -> the entry with this id; returns what it started for result (request code 1). */
    static IntentForResult openFromAddTab(MainActivity main, int entry) {
        main.findViewById(R.id.radiobutton_add).performClick();
        idle();
        main.findViewById(entry).performClick();
        // The child is started for result, and request code 1 is asserted here so every caller
        // checks the same contract.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        return started;
    }

    /** id/name/user/password/visitor of the camera. */
    static String describe(CameraBean bean) {
        return bean.getDeviceID() + "/" + bean.getDeviceName() + "/" + bean.getDeviceUser() + "/" + bean.getDevicePwd()
                + "/" + bean.isVisitor();
    }

    /** The one camera row in the database. */
    private static String saved() {
        // Fails unless exactly one CameraBean row exists, so it also proves that no duplicate was
        // inserted.
        java.util.List<CameraBean> rows = LitePal.findAll(CameraBean.class);
        assertEquals(1, rows.size());
        return describe(rows.get(0));
    }

    static void idle() {
        // Runs everything queued on the main looper, such as posted toasts, fragment changes and
        // list layouts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void save(Activity activity, String id, String name, String user, String pwd) {
        ((EditText) activity.findViewById(R.id.editText_add_manually_id)).setText(id);
        ((EditText) activity.findViewById(R.id.editText_add_manually_name)).setText(name);
        ((EditText) activity.findViewById(R.id.editText_add_manually_user)).setText(user);
        ((EditText) activity.findViewById(R.id.editText_add_manually_pwd)).setText(pwd);
        // The header's right button is the save action; the fields are filled first because the
        // click reads them.
        activity.findViewById(R.id.header_right_button).performClick();
    }
}
