/*
 * Tests how the app handles a camera alarm. The alarm helper raises an alarm through
 * CameraManager.AlarmCB, checks that the snapshot request was sent, and then feeds back a JPEG
 * through ParamCB. The first test expects the alarm to be stored as a type 1 message with a saved
 * file. It also expects a banner with the alarm type and camera name, a vibration, sound, and a
 * tap that opens the camera's live view. The second test turns alarm notification off in
 * SystemSettingActivity first, and then only the stored message may appear.
 */
package messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmelin.MrCam.MainActivity;
import com.selmelin.MrCam.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import activity.PlayActivity;
import activity.SystemSettingActivity;
import bean.MessageBean;
import camera.Camera;
import camera.CameraManager;
import settings.Cams;
import support.AppTest;
import utils.CommonUtils;

public class AlarmTest extends AppTest {

    /**
     * Set by the MediaPlayer create listener, so it stays null when no player is made for the
     * alarm.
     */
    private MediaPlayer sound;

    /** The camera raises an alarm (AlarmCB) and then sends the snapshot the app asks for (0x6015). */
    private void alarm(Camera cam, int type) {
        // Robolectric's MediaPlayer needs media info for each source, and here every source gets a
        // 300 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = player);
        ShadowLog.clear();
        // The alarm type goes in the JSON as a string, for example "2", which later shows up as
        // the stored message's alarm type 2.
        CameraManager.getInstance().AlarmCB(cam.userId, -1, "{\"alarmtype\":\"" + type + "\"}");
        ShadowLooper.idleMainLooper();
        // 24597 is 0x6015 written in decimal, the same ID the snapshot reply below uses.
        assertTrue(Cams.sent(24597, "null"));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        CameraManager.getInstance().ParamCB(cam.userId, 0x6015, jpeg.toByteArray(), jpeg.size());
        ShadowLooper.idleMainLooper();
    }

    private static long vibrated() {
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    /** The alarm's snapshot becomes an alarm message; the banner, vibration and sound come; a tap opens that camera's live view. */
    @Test
    public void alarmIsStoredAndItsBannerOpensThatCamerasLiveView() {
        Cams.addOnline("ALM-000001", "Porch");
        // This camera is the second one added, so it sits at list index 1, which the banner's
        // intent must carry.
        Camera cam = Cams.addOnline("ALM-000002", "Garden");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        alarm(cam, 2);

        // Type 1 selects alarm messages, and exactly one must be stored, with its snapshot file
        // not empty.
        List<MessageBean> alarms = CameraManager.getInstance().getMessageByType("ALM-000002", 1);
        assertEquals(1, alarms.size());
        assertEquals(2, alarms.get(0).getMsgAlarmType());
        assertTrue(new File(CommonUtils.getSavePath(main, "ALM-000002"), alarms.get(0).getFilePath()).length() > 0);

        TextView title = main.getWindow().getDecorView().findViewById(R.id.tv_title);
        assertEquals(main.getString(R.string.alarmTypeMotion), title.getText().toString());
        assertEquals("Garden", ((TextView) main.getWindow().getDecorView().findViewById(R.id.tv_msg)).getText().toString());
        // A single alarm vibrates for 500 ms.
        assertEquals(500, vibrated());
        assertNotNull(sound);
        assertTrue(sound.isPlaying());

        ((android.view.View) title.getParent()).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("index", -1));
        // Five seconds later the banner has been removed from the window.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertNull(main.getWindow().getDecorView().findViewById(R.id.tv_title));
    }

    /** Alarm notification turned off in the system settings: the alarm is still stored, but no banner, vibration or sound. */
    @Test
    public void alarmNotificationOffStoresTheAlarmWithoutBanner() {
        Camera cam = Cams.addOnline("ALM-000003", "Garden");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SystemSettingActivity system = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        RecyclerView list = system.findViewById(R.id.recycler_system_setting);
        // Clicking row 1 of the system settings list turns alarm notification off before the alarm
        // comes.
        Cams.row(list, 1).performClick();
        system.finish();

        alarm(cam, 6);
        assertEquals(1, CameraManager.getInstance().getMessageByType("ALM-000003", 1).size());
        assertNull(main.getWindow().getDecorView().findViewById(R.id.tv_title));
        // With notification off there is no vibration, and no MediaPlayer is created, so sound
        // stays null.
        assertEquals(0, vibrated());
        assertNull(sound);
    }
}
