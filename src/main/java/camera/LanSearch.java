package camera;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import utils.LogcatUtils;

/**
 * Finds cameras on the local network. startSearch broadcasts the probe "SEARCH" over UDP to port
 * 8600; each camera answers with one JSON object per datagram ({"id", "name", "type"}), which a
 * receive thread passes to searchResult. The broadcast address is the system property
 * "lansearch.address", 255.255.255.255 by default. cleanupSearch closes the socket, which ends the
 * receive thread.
 */
public class LanSearch {
    private static final int PORT = 8600;
    private static final byte[] PROBE = "SEARCH".getBytes(StandardCharsets.UTF_8);

    public interface searchCallback {
        void searchResult(String json);
    }

    private final searchCallback callback;
    private DatagramSocket socket;

    public LanSearch(searchCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the socket and its receive thread on the first call, then sends one probe; it never
     * waits for answers.
     */
    public synchronized void startSearch() {
        try {
            if (socket == null) {
                socket = new DatagramSocket();
                socket.setBroadcast(true);
                final DatagramSocket receiveSocket = socket;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        receive(receiveSocket);
                    }
                }, "LanSearch").start();
            }
            InetAddress address = InetAddress.getByName(System.getProperty("lansearch.address", "255.255.255.255"));
            socket.send(new DatagramPacket(PROBE, PROBE.length, address, PORT));
        } catch (IOException e) {
            LogcatUtils.d("LanSearch: " + e);
        }
    }

    /**
     * An answer the callback cannot handle is logged and skipped, so one bad datagram does not end
     * the thread.
     */
    private void receive(DatagramSocket receiveSocket) {
        byte[] buffer = new byte[2048];
        while (!receiveSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                receiveSocket.receive(packet);
            } catch (IOException e) {
                break;
            }
            String json = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            try {
                callback.searchResult(json);
            } catch (RuntimeException e) {
                LogcatUtils.d("LanSearch: bad answer " + json + " " + e);
            }
        }
    }

    public synchronized void cleanupSearch() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
