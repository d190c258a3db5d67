/*
 * Tests the LAN search screen against a local UDP responder that plays the cameras on the network.
 * Responder binds port 8600 on loopback and answers each incoming probe with its fixed JSON
 * datagrams, so the screen's own probes drive the replies. The screen is expected to list each
 * valid ID once. waitForRows alternates real sleeps with main-looper idling, because replies
 * arrive on background threads while the list only changes when posted work runs on the main
 * looper.
 */
package adding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import activity.LanSearchActivity;
import camera.CameraManager;
import com.selmelin.MrCam.MainActivity;
import com.selmelin.MrCam.R;
import support.AppTest;

public class LanSearchTest extends AppTest {

    /**
     * A reply in the JSON form the screen parses; the first responder sends it twice to check that
     * repeats are listed once.
     */
    private static final String PORCH = "{\"id\":\"LANC-000001-ABCDE\",\"name\":\"Porch\",\"type\":1}";

    /** Add -> LAN search animates until the answering camera shows, listed once; tapping adds it with admin/admin. */
    @Test
    public void searchFromAddListsDeviceOnceAndTapAddsIt() throws Exception {
        IntentForResult started = AddManuallyTest.openFromAddTab(Robolectric.buildActivity(MainActivity.class).setup().get(),
                R.id.textView_lan_search);
        ActivityController<LanSearchActivity> controller = Robolectric.buildActivity(LanSearchActivity.class, started.intent);
        LanSearchActivity search = controller.setup().get();
        View searching = search.findViewById(R.id.id_constraintLayout_lan_search_anim);
        assertEquals(View.VISIBLE, searching.getVisibility());
        // Porch is answered twice and an ID without dashes once, and only one row is expected, so
        // both the repeat and the dashless ID are left out.
        try (Responder camera = new Responder(PORCH, PORCH, "{\"id\":\"NODASH\",\"name\":\"x\",\"type\":1}")) {
            RecyclerView list = waitForRows(search, 1);
            assertEquals(1, list.getAdapter().getItemCount());
            // The searching animation turns invisible once a device is listed.
            assertEquals(View.INVISIBLE, searching.getVisibility());
            View row = list.getChildAt(0);
            assertEquals("Porch LANC-000001-ABCDE", AddManuallyTest.text(row, R.id.textView_lan_search_name) + " "
                    + AddManuallyTest.text(row, R.id.textView_lan_search_did));
            // Tapping add on a found camera adds it with admin/admin and, from this entry, closes
            // the screen with result 1.
            row.findViewById(R.id.button_lan_search_add).performClick();
            assertEquals("LANC-000001-ABCDE/Porch/admin/admin/false",
                    AddManuallyTest.describe(CameraManager.getInstance().getCameraByIndex(0).getCamBean()));
            assertTrue(search.isFinishing());
            assertEquals(1, shadowOf(search).getResultCode());
            controller.pause().stop().destroy();
        }
    }

    /**
     * From the wizard (anim=1): the ring screen goes once devices are found (listed on the UI thread); adding one of
     * several stays, Back returns 1.
     */
    @Test
    public void ringScreenHidesWhenFoundAndAddingOneOfSeveralStays() throws Exception {
        try (Responder cameras = new Responder(PORCH, "{\"id\":\"LANC-000003-KLMNO\",\"name\":\"Hall\",\"type\":1}")) {
            // Only create runs here, so the ring screen shown for an anim extra of 1 can be
            // checked before the rest of the lifecycle runs.
            ActivityController<LanSearchActivity> controller = Robolectric.buildActivity(LanSearchActivity.class,
                    new Intent().putExtra("anim", 1)).create();
            LanSearchActivity search = controller.get();
            View ring = search.findViewById(R.id.id_constraintLayout_lan_search_anim1);
            assertEquals(View.VISIBLE, ring.getVisibility());
            controller.start().postCreate(null).resume();
            // The one-second wait gives the responders' replies time to arrive before the activity
            // is made visible.
            Thread.sleep(1000);
            controller.visible();
            RecyclerView list = waitForRows(search, 2);
            assertEquals(View.INVISIBLE, ring.getVisibility());
            // A reply on the search thread changes the list only when the UI thread takes it.
            Thread reply = new Thread(() -> search.searchResult("{\"id\":\"LANC-000002-FGHIJ\",\"name\":\"Gate\",\"type\":1}"));
            reply.start();
            reply.join();
            // The count is still 2 at this point; waitForRows below idles the looper and then
            // finds the third row.
            assertEquals(2, list.getAdapter().getItemCount());
            waitForRows(search, 3);
            // Adding the second row's camera leaves the screen open when several devices were
            // found; Back then returns result 1.
            list.getChildAt(1).findViewById(R.id.button_lan_search_add).performClick();
            assertEquals("LANC-000003-KLMNO", CameraManager.getInstance().getCameraByIndex(0).getCamBean().getDeviceID());
            assertFalse(search.isFinishing());
            search.findViewById(R.id.header_back_button).performClick();
            assertEquals(1, shadowOf(search).getResultCode());
            controller.pause().stop().destroy();
        }
    }

    private static RecyclerView waitForRows(LanSearchActivity search, int rows) throws InterruptedException {
        RecyclerView list = search.findViewById(R.id.recycler_lan_search);
        // Runs at most 100 rounds of 50 ms sleep plus 20 ms of looper time, roughly seven seconds,
        // before the row count must equal rows exactly.
        for (int i = 0; i < 100 && list.getChildCount() < rows; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(rows, list.getChildCount());
        return list;
    }

    /** Cameras on the network: each probe on LanSearch's port gets these datagrams back. */
    static class Responder implements AutoCloseable {
        /**
         * The port is fixed, so two Responders cannot be open at once; try-with-resources in each
         * test releases it.
         */
        private final DatagramSocket socket = new DatagramSocket(8600, InetAddress.getByName("127.0.0.1"));

        Responder(String... answers) throws Exception {
            Thread thread = new Thread(() -> {
                try {
                    while (true) {
                        // A 64-byte buffer is enough because only the probe's sender address is
                        // used; a longer probe is truncated.
                        DatagramPacket probe = new DatagramPacket(new byte[64], 64);
                        socket.receive(probe);
                        for (String answer : answers) {
                            byte[] data = answer.getBytes(StandardCharsets.UTF_8);
                            // Every answer goes back to the probe's source address once per probe,
                            // so repeated probes bring repeated replies.
                            socket.send(new DatagramPacket(data, data.length, probe.getSocketAddress()));
                        }
                    }
                } catch (Exception closed) {
                    // closed at the end of the test
                }
            });
            // The thread is a daemon, so the blocking receive loop never keeps the JVM alive;
            // closing the socket makes receive throw, which ends the loop.
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void close() {
            socket.close();
        }
    }
}
