/*
 * Stand-in for the camera's P2P SDK (com.bluecam.libs, not served): a device that is always online.
 * Login reports "connected" (1) through eventCB; ConfigData sends nothing back (the camera's replies
 * are what a test or a run feeds into the listener); OpenStream and OpenPlayBackByTime send video
 * frames; TransmitFile reports the bytes of the file it reads. Callbacks come from its own threads.
 */
package com.bluecam.libs;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import listener.DeviceListener;

public class Device {
    private static final Device instance = new Device();
    private static final AtomicInteger lastHandle = new AtomicInteger();
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();

    private DeviceListener listener;

    /**
     * What a handle holds between Login and Logout: the threads sending live and playback frames
     * (each runs while it is the one named here) and the day asked for with 24848, in epoch seconds.
     */
    private static class Session {
        volatile Thread stream;
        volatile Thread playBack;
        volatile long day;
    }

    public static Device getInstance() {
        return instance;
    }

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    public static int Init() {
        return 0;
    }

    public static int NetDetect() {
        return 0;
    }

    public static int Cleanup() {
        return 0;
    }

    public static int CreateDevice(String did, String user, String pwd) {
        return lastHandle.incrementAndGet();
    }

    public static int SetSDKCallBack(int userId, Object callBack) {
        return 0;
    }

    public static int SetAutoReconnect(int userId, int interval, int count) {
        return 0;
    }

    /**
     * Returns 0 (online) and reports status 1 (connected) through eventCB.
     */
    public static int Login(int userId, int timeout) {
        new Thread(() -> instance.listener.eventCB(userId, 1)).start();
        return 0;
    }

    public static int Logout(int userId) {
        forget(userId);
        return 0;
    }

    public static int DeleteDevice(int userId) {
        forget(userId);
        return 0;
    }

    public static int ConfigData(int userId, int paramId, String json) {
        if (paramId == 24848) {
            session(userId).day = JsonParser.parseString(json).getAsJsonObject().get("timestamp").getAsLong();
        }
        return 0;
    }

    public static int OpenStream(int userId, int streamType) {
        Session s = session(userId);
        Thread t = new Thread(() -> sendFrames(userId, s, streamType, false, System.currentTimeMillis() / 1000));
        s.stream = t;
        t.start();
        return 0;
    }

    public static int CloseStream(int userId) {
        session(userId).stream = null;
        return 0;
    }

    /**
     * Plays from the second of the day last asked for with 24848; frame times are that day plus time.
     */
    public static int OpenPlayBackByTime(int userId, int time) {
        Session s = session(userId);
        long firstSecond = s.day + time;
        Thread t = new Thread(() -> sendFrames(userId, s, 0, true, firstSecond));
        s.playBack = t;
        t.start();
        return 0;
    }

    /**
     * Does not wait for the sending thread, since the app calls it from inside playBackCB.
     */
    public static int ClosePlayBack(int userId) {
        session(userId).playBack = null;
        return 0;
    }

    public static int OpenSound(int userId, int channel) {
        return 0;
    }

    public static int CloseSound(int userId) {
        return 0;
    }

    public static int OpenTalk(int userId) {
        return 0;
    }

    public static int CloseTalk(int userId) {
        return 0;
    }

    public static int SendTalkData(int userId, byte[] data, int length) {
        return 0;
    }

    /**
     * Reads the file in ten steps, reporting the bytes sent so far after each, then 0; -1 when it
     * can't be read.
     */
    public static int TransmitFile(int userId, String descriptor, String localPath) {
        new Thread(() -> {
            try (FileInputStream in = new FileInputStream(localPath)) {
                byte[] chunk = new byte[(int) (new File(localPath).length() / 10 + 1)];
                int sent = 0;
                for (int n; (n = in.read(chunk)) > 0; ) {
                    sent += n;
                    instance.listener.TransmitFileCB(userId, sent);
                }
                instance.listener.TransmitFileCB(userId, 0);
            } catch (IOException e) {
                instance.listener.TransmitFileCB(userId, -1);
            }
        }).start();
        return 0;
    }

    private static Session session(int userId) {
        return sessions.computeIfAbsent(userId, k -> new Session());
    }

    private static void forget(int userId) {
        Session s = sessions.remove(userId);
        if (s != null) {
            s.stream = null;
            s.playBack = null;
        }
    }

    /**
     * Sends 25 frames a second, a key frame first and every 25th, while this thread is the
     * session's. A frame is a 32-byte header in native byte order (byte 4 frame type, 0 key frame or
     * 1 other; 6-7 milliseconds; 8-11 seconds from firstSecond; 16-19 payload length; for playback
     * 22 download percent, one more per frame up to 100, and 23 fps 25) and a payload of an H.264
     * start code, the NAL header and three filler bytes.
     */
    private static void sendFrames(int userId, Session s, int streamType, boolean playBack, long firstSecond) {
        long start = System.currentTimeMillis();
        for (int n = 0; (playBack ? s.playBack : s.stream) == Thread.currentThread(); n++) {
            boolean key = n % 25 == 0;
            long ms = n * 40L;
            byte[] payload = {0, 0, 0, 1, (byte) (key ? 0x65 : 0x41), 0, 0, 0};
            ByteBuffer frame = ByteBuffer.allocate(32 + payload.length).order(ByteOrder.nativeOrder());
            frame.put(4, (byte) (key ? 0 : 1));
            frame.putShort(6, (short) (ms % 1000));
            frame.putInt(8, (int) (firstSecond + ms / 1000));
            frame.putInt(16, payload.length);
            frame.position(32);
            frame.put(payload);
            byte[] data = frame.array();
            if (playBack) {
                data[22] = (byte) Math.min(n + 1, 100);
                data[23] = 25;
                instance.listener.playBackCB(userId, streamType, data, data.length);
            } else {
                instance.listener.RealDataCB(userId, streamType, data, data.length);
            }
            long wait = start + ms + 40 - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
