/*
 * Drives RemoteVideoActivity under Robolectric by feeding it camera replies through reply() and
 * reading the commands it logged with last() and sent(). Each test opens the screen for camera
 * index 0 and idles the main looper so its startup requests go out. It then injects the month's
 * recorded days (24849) or one day's segments (24848) and checks the calendar, the time ruler, the
 * PlayView's decoding and the download popup. The private methods build those replies and turn
 * dates and ruler seconds into the timestamps and touch points the screen expects; every timestamp
 * check rests on utc(), which takes midnight in UTC.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import activity.RemoteVideoActivity;
import bean.MessageBean;
import camera.Camera;
import common.PlayView;
import com.necer.calendar.MonthCalendar;
import com.necer.painter.InnerPainter;
import com.selmelin.MrCam.R;
import com.zjun.widget.TimeRuleView;

public class RemoteVideoTest extends PlayBase {

    /**
     * The day every reply and assertion is built on; JUnit makes a new instance per test, so each
     * test reads the date once as it starts.
     */
    private final LocalDate today = new LocalDate();

    /** Days marked, the day's segments on the ruler, playback from the first, a drag seeks, snapshot, landscape. */
    @Test
    public void calendarRulerPlaybackSeekSnapshotAndLandscape() {
        Camera cam = online(ID);
        ActivityController<RemoteVideoActivity> controller = open(RemoteVideoActivity.class, 0);
        RemoteVideoActivity remote = controller.get();
        // Half a second of looper time lets the startup requests go out; both the month query
        // 24849 and the day query 24848 are expected with today's midnight.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(timestamp(today), last(24849));
        assertEquals(timestamp(today), last(24848));

        recordedDays(cam);
        MonthCalendar calendar = remote.findViewById(R.id.monthCalendar_remote);
        InnerPainter painter = (InnerPainter) calendar.getCalendarPainter();
        // marked() renders one cell through the painter: day 2 is among the days recordedDays
        // reports and day 3 is not, so only day 2 draws a circle.
        assertTrue(marked(painter, today.withDayOfMonth(2)));
        assertFalse(marked(painter, today.withDayOfMonth(3)));

        recording(cam, today);
        TimeRuleView ruler = remote.findViewById(R.id.timeRuler_remote);
        // endTime is seconds since midnight, so 7200 is 02:00, the segment end from the reply, and
        // the clock starts at the segment start, 3600 s.
        assertEquals(7200, ruler.getmTimePartList().get(0).endTime);
        TextView time = remote.findViewById(R.id.textView_time_ruler);
        assertEquals("01:00:00", time.getText().toString());
        PlayView view = remote.findViewById(R.id.playView_remote);
        waitFor(() -> decoded(view));
        // The 5-second delta allows for playback already run before the check; remoteSecTime is
        // compared against midnight plus 3600.
        assertEquals(3600, cam.remoteSecTime - utc(today), 5);

        // drag() moves the ruler forward 1800 s, from 01:00 to 01:30; playback is off during the
        // seek, and the wait needs a fresh frame with the clock at 01:30:0x, within ten seconds of
        // the target.
        drag(ruler, 1800);
        assertFalse(cam.isRemotePlaying);
        waitFor(() -> decoded(view) && time.getText().toString().startsWith("01:30:0"));

        // The snapshot must leave exactly one entry in messages(2), and the file saved() gives for
        // it must be non-empty.
        click(remote, R.id.imageView_remote_take_photo);
        List<MessageBean> photos = messages(2);
        assertEquals(1, photos.size());
        assertTrue(saved(photos.get(0)).length() > 0);

        // The same tool bar View is read in both orientations.
        View tools = remote.findViewById(R.id.id_linearLayout_remote_tool);
        click(remote, R.id.imageView_remote_screen);
        // The screen button only requests landscape; the tool bar hides once turn() has applied
        // the landscape configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, remote.getRequestedOrientation());
        turn(controller, "land");
        assertEquals(View.GONE, tools.getVisibility());
        // In landscape, back returns to portrait instead of closing; only the second back, in
        // portrait, finishes the activity.
        click(remote, R.id.imageView_remote_back);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, remote.getRequestedOrientation());
        turn(controller, "port");
        assertEquals(View.VISIBLE, tools.getVisibility());
        assertFalse(remote.isFinishing());
        click(remote, R.id.imageView_remote_back);
        assertTrue(remote.isFinishing());
        // Runs the rest of the lifecycle so this activity is destroyed before the next test.
        controller.pause().stop().destroy();
    }

    /** A download shows its progress and gives a video file and message; the same minute again is refused. */
    @Test
    public void downloadShowsProgressSavesVideoAndRefusesTheSameMinute() {
        Camera cam = online(ID);
        ActivityController<RemoteVideoActivity> controller = open(RemoteVideoActivity.class, 0);
        RemoteVideoActivity remote = controller.get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        recording(cam, today);
        PlayView view = remote.findViewById(R.id.playView_remote);
        TextView ruler = remote.findViewById(R.id.textView_time_ruler);
        waitFor(() -> decoded(view) && ruler.getText().toString().startsWith("01:00"));
        // the ruler's clock, ticking each second on its own thread from the frames' time, gives the
        // download its start: the tap comes right after a tick, as a person's would between two
        String tick = ruler.getText().toString();
        waitFor(() -> !ruler.getText().toString().equals(tick));

        View download = remote.findViewById(R.id.imageView_remote_video_download);
        // The tap sends 24594 with value 1 at once, before any idling.
        download.performClick();
        assertEquals("{\"param\":33,\"value\":1}", last(24594));
        idle();
        // The progress text is sampled on every poll until the popup closes, so more than two
        // distinct texts show the percentage moved through several values.
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView progress = popup.findViewById(R.id.textView_progress);
        Set<String> shown = new HashSet<>();
        waitFor(() -> {
            shown.add(progress.getText().toString());
            return !popup.isShowing();
        });
        assertTrue(shown.size() > 2);
        // The last text before closing is 99%, and the download ends with 24594 value 2.
        assertEquals("99%", progress.getText().toString());
        assertEquals("{\"param\":33,\"value\":2}", last(24594));
        List<MessageBean> videos = messages(5);
        assertEquals(1, videos.size());
        // The file name is the day as yyyyMMdd, then 0100 for the 01:00 start, then _5.mp4.
        assertEquals(today.toString("yyyyMMdd") + "0100_5.mp4", videos.get(0).getFilePath());
        assertTrue(saved(videos.get(0)).length() > 0);
        waitFor(() -> decoded(view) && cam.remoteSecTime > 0);

        // A second tap in the same minute shows the cloudStorageText41 toast, opens no new popup
        // and sends nothing, so 24594 stays at two commands.
        download.performClick();
        idle();
        assertEquals(remote.getString(R.string.cloudStorageText41), ShadowToast.getTextOfLatestToast());
        assertSame(popup, ShadowDialog.getLatestDialog());
        assertEquals(2, sent(24594).size());
        controller.pause().stop().destroy();
    }

    /** A download closed with the back key stops as the stop button stops it, and playback comes back. */
    @Test
    public void downloadClosedWithTheBackKeyStopsAndPlaybackResumes() {
        Camera cam = online(ID);
        RemoteVideoActivity remote = open(RemoteVideoActivity.class, 0).get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        recording(cam, today);
        PlayView view = remote.findViewById(R.id.playView_remote);
        waitFor(() -> decoded(view));
        remote.findViewById(R.id.imageView_remote_video_download).performClick();
        idle();
        // Closing the popup with back must send the same value 2 that ends a finished download,
        // after which frames decode again.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertEquals("{\"param\":33,\"value\":2}", last(24594));
        waitFor(() -> decoded(view));
    }

    /** Tapping an unmarked day asks nothing, a marked day asks its segments, paging asks the new month's days. */
    @Test
    public void calendarTapsAskMarkedDaysAndPagingAsksTheMonth() {
        Camera cam = online(ID);
        RemoteVideoActivity remote = open(RemoteVideoActivity.class, 0).get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        recordedDays(cam);
        MonthCalendar calendar = remote.findViewById(R.id.monthCalendar_remote);
        // A marked day other than today: day 1, or day 2 when today is the 1st; both are in
        // recordedDays' reply.
        LocalDate marked = today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);

        // Day 3 is unmarked, so the tap adds no 24848 to the one sent at startup and the count
        // stays 1.
        tap(calendar, today.withDayOfMonth(3));
        assertEquals(1, sent(24848).size());
        tap(calendar, marked);
        // A marked day is asked for by its midnight, and the clock resets to 00:00:00.
        assertEquals(timestamp(marked), last(24848));
        TextView time = remote.findViewById(R.id.textView_time_ruler);
        assertEquals("00:00:00", time.getText().toString());

        // A right-to-left swipe over 80% of the width pages to the next month, which is asked for
        // by its first day and shown in the header as yyyy - MM.
        swipe(calendar, calendar.getWidth() * 0.9f, calendar.getWidth() * 0.1f, 10);
        LocalDate next = today.plusMonths(1).withDayOfMonth(1);
        assertEquals(timestamp(next), last(24849));
        assertEquals(next.toString("yyyy - MM"),
                ((TextView) remote.findViewById(R.id.textView_calendar_ym)).getText().toString());
    }

    /** A reply for another day or an empty day, a drop outside the recording, a download with nothing playing: no play. */
    @Test
    public void otherDaysEmptyDaysUnrecordedDropsAndIdleDownloadsPlayNothing() {
        Camera cam = online(ID);
        RemoteVideoActivity remote = open(RemoteVideoActivity.class, 0).get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        TimeRuleView ruler = remote.findViewById(R.id.timeRuler_remote);

        // Segments for yesterday don't match the shown day, so the ruler stays empty.
        recording(cam, today.minusDays(1));
        assertTrue(ruler.getmTimePartList().isEmpty());
        // Today with time_count 0 still gives one ruler part, ending at 86400, the whole day.
        reply(cam, 24848, "{\"datetime\":\"" + today.toString("yyyyMMdd") + "\",\"time_count\":0,\"alarm_count\":0}");
        assertEquals(86400, ruler.getmTimePartList().get(0).endTime);
        // With nothing playing, download sends no 24594 and playback stays off.
        click(remote, R.id.imageView_remote_video_download);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(cam.isRemotePlaying);
        assertTrue(sent(24594).isEmpty());

        recording(cam, today);
        waitFor(() -> decoded(remote.findViewById(R.id.playView_remote)));
        // 7200 s forward from 01:00 lands at 03:00, past the 02:00 end, so playback does not
        // start.
        drag(ruler, 7200);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(cam.isRemotePlaying);
    }

    /** The camera's reply 24849: days 1 and 2 of this month have recordings. */
    private void recordedDays(Camera cam) {
        reply(cam, 24849, "{\"result\":0,\"datetime\":\"" + today.toString("yyyyMM") + "\",\"day_count\":2,\"day_flag\":6}");
    }

    /** The camera's reply 24848: day has a recording from 01:00 to 02:00. */
    private static void recording(Camera cam, LocalDate day) {
        reply(cam, 24848, "{\"datetime\":\"" + day.toString("yyyyMMdd") + "\",\"time_count\":1,\"alarm_count\":0,"
                + "\"time_point\":[{\"s\":3600,\"e\":7200}]}");
        // 200 ms of looper time lets the screen handle the reply before the caller asserts.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** A finger moves the ruler on by seconds. */
    private static void drag(TimeRuleView ruler, int seconds) {
        // One dp per minute of ruler: 1800 s at density 2 is 1800 × 2 / 60 = 60 px; the swipe runs
        // from x = 100 + px back to 100, right to left, moving the ruler's time forward.
        float px = seconds * ruler.getResources().getDisplayMetrics().density / 60;
        swipe(ruler, 100 + px, 100, 10);
    }

    /** Midnight of day in the camera's zone (UTC until the camera tells another), as the camera is asked for it. */
    private static long utc(LocalDate day) {
        // Seconds, not milliseconds: the day after the epoch gives 86400.
        return day.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis() / 1000;
    }

    /**
     * Request body for 24848 and 24849, with the seconds sent as a string.
     */
    private static String timestamp(LocalDate day) {
        return "{\"timestamp\":\"" + utc(day) + "\"}";
    }

    /** Whether the calendar draws its mark on day. */
    private static boolean marked(InnerPainter painter, LocalDate day) {
        // The one-element array lets the anonymous Canvas record a call; only drawCircle is
        // overridden, so any circle drawn for the cell counts as the mark.
        boolean[] dot = {false};
        painter.onDrawDay(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dot[0] = true;
            }
        }, new RectF(0, 0, 40, 40), day, false);
        return dot[0];
    }

    /** A tap on day's cell of the month grid (Sunday first, six rows). */
    private static void tap(MonthCalendar calendar, LocalDate day) {
        // Joda numbers Monday 1 to Sunday 7, so % 7 puts Sunday in column 0: if the 1st is a
        // Wednesday (3), day 10 is cell 3 + 9 = 12, column 5, row 1.
        int cell = day.withDayOfMonth(1).getDayOfWeek() % 7 + day.getDayOfMonth() - 1;
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7;
        // Start and end x are equal, so the swipe is a tap at the cell centre, (column + 0.5)/7 of
        // the width and (row + 0.5)/6 of the height.
        swipe(calendar, x, x, (cell / 7 + 0.5f) * calendar.getHeight() / 6);
    }
}
