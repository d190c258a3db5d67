/*
 * Drives PlayActivity's live view against cameras brought online through PlayBase. Decoding,
 * microphone reads and camera replies run on other threads, so the tests wait in real time for a
 * decoded frame. Each test opens the screen at a camera index and presses tool views. The outcomes
 * are checked through the Camera flags isPlaying, isSound, isTalk and isRecording, drawable
 * resource ids, toasts, stored messages, and the command JSON read back from the log. The device
 * list is hidden in portrait, so four-picture tests first click the screen tool and then apply the
 * land qualifier with turn.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import activity.PlayActivity;
import bean.MessageBean;
import camera.Camera;
import camera.CameraManager;
import common.PlayView;
import com.selmelin.MrCam.R;

public class LiveViewTest extends PlayBase {


    /** The wheel goes on the first decoded frame; four pictures; camera switch (its flip asked); turning. */
    @Test
    public void liveVideoOpensShowsFourPicturesSwitchesCameraAndTurns() {
        // Two cameras give the device list a second row; index 0 opens the first.
        Camera first = online(ID);
        Camera second = online("CAM-000002-BBBBB");
        ActivityController<PlayActivity> controller = open(PlayActivity.class, 0);
        PlayActivity play = controller.get();
        PlayView view1 = play.findViewById(R.id.playView_1);
        PlayView view2 = play.findViewById(R.id.playView_2);
        // Waits until the first window holds the first camera, playing, with its loading view
        // gone.
        waitFor(() -> view1.getCam() == first && decoded(view1));

        // The screen tool only requests landscape. turn then applies the land configuration so the
        // layout changes, which hides the header bar.
        click(play, R.id.imageView_play_tool_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, play.getRequestedOrientation());
        turn(controller, "land");
        assertEquals(View.GONE, play.findViewById(R.id.headerBar_play).getVisibility());
        RecyclerView list = play.findViewById(R.id.recyclerView_play_device_list);

        // Four-picture mode shows window 2. Picking row 1 fills that window with the second camera
        // while the first keeps playing.
        click(play, R.id.imageView_play_tool_four_pictures);
        assertEquals(View.VISIBLE, view2.getVisibility());
        row(list, 1).performClick();
        waitFor(() -> view2.getCam() == second && decoded(view2));
        assertTrue(first.isPlaying);
        // Leaving four-picture mode hides window 2 and stops its camera.
        click(play, R.id.imageView_play_tool_four_pictures);
        assertEquals(View.GONE, view2.getVisibility());
        assertFalse(second.isPlaying);

        // In single view, picking row 1 replaces the first window's camera. The first camera stops
        // and exactly one more command 24579 is sent.
        int asked = sent(24579).size();
        row(list, 1).performClick();
        waitFor(() -> view1.getCam() == second && decoded(view1));
        assertFalse(first.isPlaying);
        assertEquals(asked + 1, sent(24579).size());

        // Back in portrait, the header returns with the current camera's name ("Cam " plus its id,
        // as online names it) and the list hides.
        click(play, R.id.imageView_play_tool_screen);
        turn(controller, "port");
        assertEquals(View.VISIBLE, play.findViewById(R.id.headerBar_play).getVisibility());
        assertEquals("Cam CAM-000002-BBBBB", ((TextView) play.findViewById(R.id.header_title)).getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        // Destroying the activity stops the camera still playing.
        controller.pause().stop().destroy();
        assertFalse(second.isPlaying);
    }

    /** Four pictures: a camera going off and on line is followed in any window; leaving stops every window. */
    @Test
    public void fourPicturesFollowStatusInEveryWindowAndAllStopOnLeaving() {
        Camera first = online(ID);
        Camera second = online("CAM-000002-BBBBB");
        Camera third = online("CAM-000003-CCCCC");
        ActivityController<PlayActivity> controller = open(PlayActivity.class, 0);
        PlayActivity play = controller.get();
        PlayView view1 = play.findViewById(R.id.playView_1);
        PlayView view3 = play.findViewById(R.id.playView_3);
        waitFor(() -> decoded(view1));
        click(play, R.id.imageView_play_tool_screen);
        turn(controller, "land");
        RecyclerView list = play.findViewById(R.id.recyclerView_play_device_list);
        click(play, R.id.imageView_play_tool_four_pictures);
        // In four-picture mode rows 1 and 2 fill further windows, so window 3 ends up with the
        // third camera.
        row(list, 1).performClick();
        row(list, 2).performClick();
        waitFor(() -> view3.getCam() == third && decoded(view3));

        // Event -6 for the third camera's user id stops its playing in window 3. Event 1 has it
        // decode there again.
        CameraManager.getInstance().eventCB(third.userId, -6);
        idle();
        assertFalse(third.isPlaying);
        CameraManager.getInstance().eventCB(third.userId, 1);
        waitFor(() -> decoded(view3));

        // The second camera moves to the first window, leaving the second empty.
        click(play, R.id.imageView_play_tool_four_pictures);
        row(list, 1).performClick();
        click(play, R.id.imageView_play_tool_four_pictures);
        waitFor(() -> decoded(view1) && decoded(view3));
        // Window 2 is left without a camera once the second camera has moved to window 1.
        assertNull(((PlayView) play.findViewById(R.id.playView_2)).getCam());
        controller.pause().stop().destroy();
        // Leaving stops both cameras still shown.
        assertFalse(second.isPlaying || third.isPlaying);
    }

    /** Sound on and off; talk captures the microphone until it ends, and sound comes back. */
    @Test
    public void soundTurnsOnAndOffAndTalkCapturesTheMicrophone() {
        AtomicInteger reads = new AtomicInteger();
        // Each microphone read is counted, sleeps 20 ms of real time and returns a full buffer, so
        // the count shows whether capture is still running.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                sleep(20);
                return size;
            }
        });
        Camera cam = online(ID);
        ActivityController<PlayActivity> controller = open(PlayActivity.class, 0);
        PlayActivity play = controller.get();
        waitFor(() -> decoded(play.findViewById(R.id.playView_1)));

        ImageView sound = play.findViewById(R.id.imageView_play_tool_sound);
        // Each press flips cam.isSound and swaps the icon between open and close.
        sound.performClick();
        assertTrue(cam.isSound);
        assertEquals(R.mipmap.icon_play_tool_sound_open, icon(sound));
        sound.performClick();
        assertFalse(cam.isSound);
        assertEquals(R.mipmap.icon_play_tool_sound_close, icon(sound));

        View talk = play.findViewById(R.id.imageView_play_vertical_intercom);
        // Talk sets isTalk, turns the button background red and reads the microphone. The test
        // waits for at least three reads.
        talk.performClick();
        assertTrue(cam.isTalk);
        assertEquals(R.drawable.shape_semicircle_red, shadowOf(talk.getBackground()).getCreatedFromResId());
        waitFor(() -> reads.get() >= 3);
        talk.performClick();
        // After talk ends the count must not move over 100 ms. At 20 ms per read, a running
        // capture would add about five.
        int blocks = reads.get();
        sleep(100);
        assertEquals(blocks, reads.get());
        assertFalse(cam.isTalk);
        // Ending talk turns sound on, even though it was off before talk began.
        assertTrue(cam.isSound);
        assertEquals(R.mipmap.icon_play_tool_sound_open, icon(sound));
        controller.pause().stop().destroy();
    }

    /** A snapshot gives a photo file and a picture message; a timed recording gives a video file and message. */
    @Test
    public void snapshotAndRecordingSaveFilesAndMessages() {
        Camera cam = online(ID);
        ActivityController<PlayActivity> controller = open(PlayActivity.class, 0);
        PlayActivity play = controller.get();
        waitFor(() -> decoded(play.findViewById(R.id.playView_1)));

        click(play, R.id.imageView_play_vertical_photo);
        // Gives the snapshot's posted work 100 ms of looper time before the message store is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Type 2 messages for the camera: exactly one, whose file decodes as a bitmap, with the
        // playText8 toast shown.
        List<MessageBean> photos = messages(2);
        assertEquals(1, photos.size());
        assertNotNull(BitmapFactory.decodeFile(saved(photos.get(0)).getPath()));
        assertEquals(play.getString(R.string.playText8), ShadowToast.getTextOfLatestToast());

        View record = play.findViewById(R.id.imageView_play_vertical_video);
        TextView timing = play.findViewById(R.id.textView_video_timing);
        record.performClick();
        assertTrue(cam.isRecording);
        assertEquals(View.VISIBLE, timing.getVisibility());
        // The timer text reaches 00:02 after about two seconds, since waitFor advances real time
        // and looper time together.
        waitFor(() -> "00:02".contentEquals(timing.getText()));
        record.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<MessageBean> videos = messages(3);
        assertEquals(1, videos.size());
        // One type 3 message, whose file name ends in _3.mp4 and whose file is not empty.
        assertTrue(videos.get(0).getFilePath().endsWith("_3.mp4"));
        assertTrue(saved(videos.get(0)).length() > 0);
        assertEquals(View.GONE, timing.getVisibility());
        controller.pause().stop().destroy();
    }

    /** HD/SD, infrared, mirrors from the flip reply, a swipe pans; the eye of a type 12 camera. */
    @Test
    public void controlsSendResolutionInfraredMirrorPanAndEye() {
        Camera cam = online(ID);
        PlayActivity play = open(PlayActivity.class, 0).get();
        PlayView view = play.findViewById(R.id.playView_1);
        waitFor(() -> decoded(view));
        // This camera is not type 12, so the eye button stays hidden.
        assertEquals(View.GONE, play.findViewById(R.id.imageView_play_eye).getVisibility());

        ImageView resolution = play.findViewById(R.id.imageView_play_tool_resolution);
        // The first resolution item selects the HD icon, and the stream must decode again
        // afterwards.
        resolution.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(R.mipmap.icon_play_tool_resolution_hd, icon(resolution));
        waitFor(() -> decoded(view));

        // The first infrared item sends param 14 with value 1 over command 24594.
        click(play, R.id.imageView_play_tool_infrared);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("{\"param\":14,\"value\":1}", last(24594));

        ImageView lr = play.findViewById(R.id.imageView_play_tool_mirror_lr);
        ImageView ud = play.findViewById(R.id.imageView_play_tool_mirror_ud);
        // A 24579 reply with flip 1 leaves left-right plain and selects up-down.
        reply(cam, 24579, "{\"flip\":1}");
        assertEquals(R.mipmap.icon_play_tool_mirror_lr, icon(lr));
        assertEquals(R.mipmap.icon_play_tool_mirror_ud_selected, icon(ud));
        int asked = sent(24579).size();
        // With flip 1, pressing left-right sends value 3, and about a second later command 24579
        // is sent once more. After the reply with flip 3, pressing up-down sends value 2.
        lr.performClick();
        assertEquals("{\"param\":5,\"value\":3}", last(24594));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(asked + 1, sent(24579).size());
        reply(cam, 24579, "{\"flip\":3}");
        assertEquals(R.mipmap.icon_play_tool_mirror_lr_selected, icon(lr));
        ud.performClick();
        assertEquals("{\"param\":5,\"value\":2}", last(24594));

        // A swipe from x 300 to x 100 within 20 ms sends one pan step with command 6 over 24601.
        swipe(view, 300, 100, 100);
        assertEquals("{\"onestep\":\"1\",\"command\":\"6\"}", last(24601));

        Camera eyeCam = online("CAM-000012-CCCCC");
        // Because its 24579 reply reports cameratype 12, this camera, opened at index 1, shows the
        // eye button.
        reply(eyeCam, 24579, "{\"cameratype\":12,\"flip\":0}");
        PlayActivity eyePlay = open(PlayActivity.class, 1).get();
        ImageView eye = eyePlay.findViewById(R.id.imageView_play_eye);
        assertEquals(View.VISIBLE, eye.getVisibility());
        // A 24577 reply with linda_is_sleeping 1 shows the closed eye. Pressing it sends command 0
        // over 24601.
        reply(eyeCam, 24577, "{\"alias\":\"Eye\",\"linda_is_sleeping\":1}");
        assertEquals(R.mipmap.icon_eye_close, icon(eye));
        eye.performClick();
        assertEquals("{\"onestep\":\"1\",\"command\":\"0\"}", last(24601));
        // For this camera a swipe sends no further 24601 command.
        int pans = sent(24601).size();
        swipe(eyePlay.findViewById(R.id.playView_1), 300, 100, 100);
        assertEquals(pans, sent(24601).size());
    }

    /** Recording holds back resolution, four pictures and leaving; four pictures or an offline camera, photo and video. */
    @Test
    public void recordingFourPicturesAndOfflineHoldBackTheTools() {
        Camera cam = online(ID);
        PlayActivity play = open(PlayActivity.class, 0).get();
        waitFor(() -> decoded(play.findViewById(R.id.playView_1)));
        View record = play.findViewById(R.id.imageView_play_vertical_video);
        View photo = play.findViewById(R.id.imageView_play_vertical_photo);
        View fourPictures = play.findViewById(R.id.imageView_play_tool_four_pictures);

        // While recording, resolution, four pictures and back each only show the playText7 toast,
        // three in all. No dialog opens, window 2 stays hidden and the activity does not finish.
        record.performClick();
        click(play, R.id.imageView_play_tool_resolution);
        fourPictures.performClick();
        click(play, R.id.imageView_play_back);
        idle();
        assertEquals(play.getString(R.string.playText7), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, play.findViewById(R.id.playView_2).getVisibility());
        assertFalse(play.isFinishing());
        // After recording stops, four-picture mode holds back photo and record, so no recording
        // starts and no picture message is stored.
        record.performClick();
        fourPictures.performClick();
        photo.performClick();
        record.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(cam.isRecording);
        assertEquals(0, messages(2).size());
        fourPictures.performClick();

        // Event -6 takes the camera's playing away, and photo and record are then held back the
        // same way.
        CameraManager.getInstance().eventCB(cam.userId, -6);
        idle();
        assertFalse(cam.isPlaying);
        photo.performClick();
        record.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(cam.isRecording);
        assertEquals(0, messages(2).size());
    }

    /**
     * Drains the looper first so the list has bound the row at that position before its view
     * holder is read.
     */
    private static View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
