/*
 * Drives the camera message screen under Robolectric. store writes a small JPEG into a camera's
 * save folder and registers a matching MessageBean with the CameraManager singleton. start or open
 * then launches MessageActivity for camera index 0. The tests press views through click, which
 * drains the main looper so each press has taken effect before the next assertion. shown reads a
 * tab back as its date label followed by the time of every row, so a whole day compares as one
 * list. Messages stay in CameraManager and on disk, so each test uses its own device id to keep
 * its messages apart.
 */
package messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selmelin.MrCam.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import activity.LocalVideoActivity;
import activity.MessageActivity;
import bean.MessageBean;
import camera.CameraManager;
import settings.Cams;
import support.AppTest;
import utils.CommonUtils;

public class MessageTest extends AppTest {

    /**
     * Gives the date offset whole days from now (86,400,000 ms per day), formatted yyyy-MM-dd, so
     * day(-1) is yesterday. The tabs show the date with dots, so callers swap '-' for '.' before
     * comparing.
     */
    private static String day(int offset) {
        return CommonUtils.getTimeString("yyyy-MM-dd", System.currentTimeMillis() + offset * 86400000L);
    }

    /** A message stored as the app stores one (CameraManager.addMessage), its picture in the camera's folder. */
    private static void store(String did, int type, int alarmType, String saveTime, String file) throws IOException {
        // The picture goes into the folder getSavePath gives for the device, where the browser,
        // save and delete checks later look for it. try-with-resources closes the stream before
        // the message is registered.
        try (FileOutputStream out = new FileOutputStream(new File(CommonUtils.getSavePath(RuntimeEnvironment.getApplication(), did), file))) {
            // Any decodable JPEG will do: a blank 32 by 24 bitmap at quality 90.
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MessageBean bean = new MessageBean();
        bean.setDeviceId(did);
        bean.setFilePath(file);
        bean.setMsgType(type);
        bean.setMsgAlarmType(alarmType);
        bean.setSaveTime(saveTime);
        // The date field is the part of saveTime before the space, so "<day> 09:15:00" stores
        // "<day>" alongside the full save time.
        bean.setDateTime(saveTime.split(" ")[0]);
        // Registered through the same call the app uses, so the screen finds it in CameraManager.
        CameraManager.getInstance().addMessage(bean);
    }

    /** The message screen of camera 0, started as DeviceFragment starts it. */
    private static MessageActivity open() {
        return start().get();
    }

    private static ActivityController<MessageActivity> start() {
        // The index extra picks the camera by position. Each test adds its camera before opening,
        // so index 0 is that camera.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("index", 0);
        // setup runs the activity through create, start and resume and makes it visible, so its
        // fragments already have views when the test reads them.
        return Robolectric.buildActivity(MessageActivity.class, start).setup();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Runs whatever the click posted to the main thread before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static View row(Fragment tab, int pos) {
        // Position 0 is the newest message of the shown day, as the expected orders in the tests
        // show.
        return Cams.row(tab.getView().findViewById(R.id.recycler_msg), pos);
    }

    /** The date shown, then the time of each row. */
    private static List<String> shown(Fragment tab) {
        // The list starts with the date label, so for example [today, "13:40:00", "09:15:00"]
        // describes a whole day. Wrapping it in an ArrayList makes the fixed-size Arrays.asList
        // list growable.
        List<String> rows = new ArrayList<>(Arrays.asList(Cams.text(tab.getView(), R.id.textView_msg_date)));
        // Counts adapter items rather than child views, so every row of the day is read.
        for (int i = 0; i < ((RecyclerView) tab.getView().findViewById(R.id.recycler_msg)).getAdapter().getItemCount(); i++) {
            rows.add(Cams.text(row(tab, i), R.id.textView_msg_time));
        }
        return rows;
    }

    /**
     * Alarm, picture and video tabs each show one day of the camera's messages, newest first, with previous and next
     * day; re-created, the tabs keep their types.
     */
    @Test
    public void tabsShowOneDayAtATimeWithPreviousAndNextDay() throws IOException {
        String did = "MSG-000001";
        Cams.addOnline(did, "Garden");
        String today = day(0).replace('-', '.');
        String yesterday = day(-1).replace('-', '.');
        // Alarms (type 1) for today at 09:15 with alarm type 2 and at 13:40 with alarm type 6, and
        // one for yesterday at 08:00. Then a picture (type 2) and a video (type 3) for today, and
        // a type 5 video for yesterday.
        store(did, 1, 2, day(0) + " 09:15:00", "a1.jpg");
        store(did, 1, 6, day(0) + " 13:40:00", "a2.jpg");
        store(did, 1, 6, day(-1) + " 08:00:00", "a0.jpg");
        // Same day and type as the camera's alarms, but a different device id. It must stay out of
        // the alarm tab, which holds only two rows today.
        store("MSG-000009", 1, 2, day(0) + " 09:30:00", "x.jpg");
        store(did, 2, 0, day(0) + " 10:00:00", "p1.jpg");
        store(did, 3, 0, day(0) + " 11:00:00", "v1.mp4");
        store(did, 5, 0, day(-1) + " 12:00:00", "d0.mp4");

        ActivityController<MessageActivity> controller = start();
        MessageActivity act = controller.get();
        View root = act.getWindow().getDecorView();
        // The fragments are ordered alarm, picture and video tab, matching the header titles
        // msgText1 to msgText3 checked below.
        List<Fragment> tabs = act.getSupportFragmentManager().getFragments();
        Fragment alarms = tabs.get(0);
        assertEquals(act.getString(R.string.msgText1), Cams.text(root, R.id.header_title));
        assertTrue(!alarms.isHidden() && tabs.get(1).isHidden() && tabs.get(2).isHidden());
        // Newest first: 13:40 above 09:15. The yesterday alarm and the other device's alarm are
        // absent.
        assertEquals(Arrays.asList(today, "13:40:00", "09:15:00"), shown(alarms));
        // Row 1 is the 09:15 message, stored with alarm type 2, which is labelled as motion.
        assertEquals(act.getString(R.string.alarmTypeMotion), Cams.text(row(alarms, 1), R.id.textView_msg_type));
        click(alarms.getView(), R.id.imageView_arrow_left_date);
        assertEquals(Arrays.asList(yesterday, "08:00:00"), shown(alarms));
        // From yesterday, the first right press returns to today and the second does not move past
        // it, since the list still shows today.
        click(alarms.getView(), R.id.imageView_arrow_right_date);
        click(alarms.getView(), R.id.imageView_arrow_right_date);
        assertEquals(Arrays.asList(today, "13:40:00", "09:15:00"), shown(alarms));

        // Switching tabs hides the other fragments rather than replacing them, so the same objects
        // stay in the fragment list.
        click(root, R.id.radiobutton_msg_picture);
        assertEquals(act.getString(R.string.msgText2), Cams.text(root, R.id.header_title));
        assertTrue(alarms.isHidden() && !tabs.get(1).isHidden() && tabs.get(2).isHidden());
        assertEquals(Arrays.asList(today, "10:00:00"), shown(tabs.get(1)));

        click(root, R.id.radiobutton_msg_video);
        Fragment videos = tabs.get(2);
        assertEquals(act.getString(R.string.msgText3), Cams.text(root, R.id.header_title));
        assertTrue(alarms.isHidden() && tabs.get(1).isHidden() && !videos.isHidden());
        assertEquals(Arrays.asList(today, "11:00:00"), shown(videos));
        click(videos.getView(), R.id.imageView_arrow_left_date);
        assertEquals(Arrays.asList(yesterday, "12:00:00"), shown(videos));
        // The type 5 message from yesterday appears in the video tab and is labelled with
        // msgText4.
        assertEquals(act.getString(R.string.msgText4), Cams.text(row(videos, 0), R.id.textView_msg_type));

        // recreate destroys and rebuilds the activity. The restored alarm and video tabs keep
        // their types, but the video tab, left on yesterday, is back on today.
        List<Fragment> restored = controller.recreate().get().getSupportFragmentManager().getFragments();
        // Lets the rebuilt fragments load their day before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(today, "13:40:00", "09:15:00"), shown(restored.get(0)));
        assertEquals(Arrays.asList(today, "11:00:00"), shown(restored.get(2)));
    }

    /** A picture opens in the image browser, is saved to the gallery and shared; a selected one is deleted; a video plays. */
    @Test
    public void picturesBrowseSaveShareAndDeleteAndVideosPlay() throws IOException {
        String did = "MSG-000002";
        Cams.addOnline(did, "Garden");
        // p1 is newer than p2, so p1 is row 0 and p2 is row 1.
        store(did, 2, 0, day(0) + " 10:00:00", "p1.jpg");
        store(did, 2, 0, day(0) + " 09:00:00", "p2.jpg");
        store(did, 3, 0, day(0) + " 11:00:00", "v1.mp4");
        File folder = new File(CommonUtils.getSavePath(RuntimeEnvironment.getApplication(), did));
        // p1's bytes are kept before anything can remove the file, to compare with what the save
        // writes to the gallery.
        byte[] p1 = Files.readAllBytes(new File(folder, "p1.jpg").toPath());
        MessageActivity act = open();
        click(act.getWindow().getDecorView(), R.id.radiobutton_msg_picture);
        Fragment pictures = act.getSupportFragmentManager().getFragments().get(1);

        // Row 1 is p2. The browser dialog's first content child must show a bitmap decoded from
        // that file's path.
        click(row(pictures, 1), R.id.imageView_msg);
        Dialog browser = ShadowDialog.getLatestDialog();
        assertTrue(browser.isShowing());
        ImageView image = (ImageView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(new File(folder, "p2.jpg").getPath(), shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
        browser.dismiss();

        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The gallery stream is registered for the image uri with id 1, which is where the save
        // writes. The test then checks the display name is the file name without extension and
        // that the bytes match p1 exactly.
        shadowOf(act.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        click(row(pictures, 0), R.id.imageView_msg_save);
        assertEquals("p1", shadowOf(act.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertArrayEquals(p1, gallery.toByteArray());

        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "org.sharer";
        sharer.activityInfo.name = "org.sharer.Share";
        sharer.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), sharer);
        click(row(pictures, 0), R.id.imageView_msg_share);
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // The stream uri goes through the app's file provider and names the device folder and the
        // file.
        assertEquals("content://com.selmelin.MrCam.provider/external_files/" + did + "/p1.jpg",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Edit mode, then select row 0 (p1), then delete. Only p1 leaves the list, the store and
        // the disk, and p2 remains.
        click(pictures.getView(), R.id.imageView_msg_edit);
        click(row(pictures, 0), R.id.imageView_msg_select);
        click(pictures.getView(), R.id.imageView_msg_delete);
        assertEquals(Arrays.asList(day(0).replace('-', '.'), "09:00:00"), shown(pictures));
        assertEquals(1, CameraManager.getInstance().getMessageByType(did, 2).size());
        assertFalse(new File(folder, "p1.jpg").exists());

        click(act.getWindow().getDecorView(), R.id.radiobutton_msg_video);
        // Row 0 of the video tab is v1.mp4. Play starts LocalVideoActivity, and building that
        // activity from the same intent shows the VideoView playing the file from the camera's
        // folder.
        click(row(act.getSupportFragmentManager().getFragments().get(2), 0), R.id.imageView_msg_play);
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals(LocalVideoActivity.class.getName(), play.getComponent().getClassName());
        VideoView video = Robolectric.buildActivity(LocalVideoActivity.class, play).setup().get().findViewById(R.id.videoView_mp4);
        assertEquals(new File(folder, "v1.mp4").getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }

    /** Delete takes only the shown day's selection (none left from another day); select all and its undo; deleted stays deleted. */
    @Test
    public void deleteRemovesOnlyTheDaysSelectionForGood() throws IOException {
        String did = "MSG-000003";
        Cams.addOnline(did, "Garden");
        String today = day(0).replace('-', '.');
        store(did, 1, 2, day(0) + " 09:00:00", "a1.jpg");
        store(did, 1, 2, day(0) + " 10:00:00", "a2.jpg");
        store(did, 1, 2, day(-1) + " 10:00:00", "a0.jpg");
        Fragment alarms = open().getSupportFragmentManager().getFragments().get(0);
        View tab = alarms.getView();

        // One alarm is selected today, then the day changes and one is selected yesterday. Delete
        // must take only yesterday's, so the store drops from three to two and yesterday then
        // shows its date alone.
        click(tab, R.id.imageView_msg_edit);
        click(row(alarms, 0), R.id.imageView_msg_select);
        click(tab, R.id.imageView_arrow_left_date);
        click(tab, R.id.imageView_msg_edit);
        click(row(alarms, 0), R.id.imageView_msg_select);
        click(tab, R.id.imageView_msg_delete);
        // Size 1 means only the date label is left, with no rows.
        assertEquals(1, shown(alarms).size());
        assertEquals(2, CameraManager.getInstance().getMessageByType(did, 1).size());

        // Today's two alarms survive, so the earlier selection was not carried into the delete.
        click(tab, R.id.imageView_arrow_right_date);
        assertEquals(Arrays.asList(today, "10:00:00", "09:00:00"), shown(alarms));
        click(tab, R.id.imageView_msg_edit);
        // Pressing select all twice clears the selection again, so the delete after it removes
        // nothing and all three entries remain.
        click(tab, R.id.imageView_msg_select_all);
        click(tab, R.id.imageView_msg_select_all);
        click(tab, R.id.imageView_msg_delete);
        assertEquals(3, shown(alarms).size());
        // Select all and delete empty the day: the edit toolbar hides and no type 1 message is
        // left for the device.
        click(tab, R.id.imageView_msg_select_all);
        click(tab, R.id.imageView_msg_delete);
        assertEquals(View.GONE, tab.findViewById(R.id.id_linearLayout_msg_tool_edit).getVisibility());
        assertEquals(0, CameraManager.getInstance().getMessageByType(did, 1).size());

        // Moving away and back reloads the day, which is still empty.
        click(tab, R.id.imageView_arrow_left_date);
        click(tab, R.id.imageView_arrow_right_date);
        assertEquals(Arrays.asList(today), shown(alarms));
        // With nothing listed, the edit button leaves the toolbar hidden.
        click(tab, R.id.imageView_msg_edit);
        assertEquals(View.GONE, tab.findViewById(R.id.id_linearLayout_msg_tool_edit).getVisibility());
    }
}
