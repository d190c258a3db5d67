/*
 * Wraps a native video and audio player behind a Java object that holds the player's handle. A
 * static factory picks H264 or H265, and the constructor creates the native player, passing this
 * object along with the format. Each instance method then forwards to a native call with that
 * handle, turning enums into their ordinals. Audio data and decode errors are passed on to the
 * observer through AudioStream and OnError. dispose frees the native player but leaves the handle
 * as it is, so no call should follow it.
 */
package com.calvito;

public class Player {
    private static final String TAG = "Player";

    /**
     * Ordinals of these enums cross into native code as ints, so reordering or inserting constants
     * changes what the native side receives.
     */
    public enum PlayMode {
        PlayMode_Real,         // 实时流
        PlayMode_Vod,        // 历史录像
    };

    public enum VideoType {
        VideoType_H264,         // H264格式
        VideoType_H265,        // H265格式
    };

    public enum StreamType {
        StreamType_Audio,
        StreamType_Video,        // H264/H265格式
    };

    /**
     * The order must match the error codes passed to OnError, which maps code n to the nth
     * constant.
     */
    public enum PlayerError {
        PlayerError_DecodeSuccess,       // 解码成功
        PlayerError_DecodeFailure,        // 解码失败
        PlayerError_AllocBlockFailure,    // 内存块分配失败
        PlayerError_AllocFrameFailure,    // 内存帧分配失败
    };

    public native long nativeCreatePlayer(Object obj, int videoFmt);

    public native void nativeDeletePlayer(long player);

    public native boolean nativePlayerStart(long player);

    public native void nativePlayerStop(long player);

    public native void nativePlayerSetPlayMode(long player, int playMode);

    public native boolean nativePlayerStartCaptureAudio(long player);

    public native void nativePlayerStopCaptureAudio(long player);

    public native boolean nativePlayerStartRecord(long player, String filePath);

    public native void nativePlayerStopRecord(long player);

    public native void nativePlayerSnapshot(long player, String filePath);

    public native void nativePlayerPushPlay(long player, int dataType, long timeStamp, byte[] data, int dataLen, boolean isKeyFrame);

    public native void nativePlayerPushRecord(long player, int dataType, long timeStamp, byte[] data, int dataLen, boolean isKeyFrame);

    public native void nativePlayerRefreshPlayQueue(long player);

    static {
        // Runs when the class is first loaded, so the library is present before any native method
        // can be called.
        System.loadLibrary("Player");
    }

    public interface PlayerObersver {
        void OnAudioStream(byte[] data, int dataLen); //音频回调

        public void OnError(PlayerError error); //解码错误
    }

    /**
     * Native player handle; dispose treats zero as no player.
     */
    private final long nativePlayer;
    private PlayerObersver observer;

    public static Player createH264Player(PlayerObersver obersver) {
        return new Player(VideoType.VideoType_H264, obersver);
    }

    public static Player createH265Player(PlayerObersver obersver) {
        return new Player(VideoType.VideoType_H265, obersver);
    }

    private Player(VideoType videoType, PlayerObersver obersver) {
        observer = obersver;
        nativePlayer = nativeCreatePlayer(this, videoType.ordinal());
    }

    public void dispose() {
        if (nativePlayer != 0) {
            nativeDeletePlayer(nativePlayer);
        }
    }

    public long getNativePlayer() {
        return nativePlayer;
    }

    public boolean start() {
        return nativePlayerStart(nativePlayer);
    }

    public void stop() {
        nativePlayerStop(nativePlayer);
    }

    public void setPlayMode(PlayMode playMode) {
        nativePlayerSetPlayMode(nativePlayer, playMode.ordinal());
    }

    public boolean startCaptureAudio() {
        return nativePlayerStartCaptureAudio(nativePlayer);
    }

    public void stopCaptureAudio() {
        nativePlayerStopCaptureAudio(nativePlayer);
    }

    public boolean startRecord(String filePath) {
        return nativePlayerStartRecord(nativePlayer, filePath);
    }

    public void stopRecord() {
        nativePlayerStopRecord(nativePlayer);
    }

    public void snapshot(String filePath) {
        nativePlayerSnapshot(nativePlayer, filePath);
    }

    /**
     * Hands one audio or video chunk to the native playback path; isKeyFrame is passed through
     * unchanged.
     */
    public void pushPlay(Player.StreamType dataType, long timeStamp, byte[] data, int dataLen, boolean isKeyFrame) {
        nativePlayerPushPlay(nativePlayer, dataType.ordinal(), timeStamp, data, dataLen, isKeyFrame);
    }

    /**
     * Takes the same arguments as pushPlay but sends them to the native record call instead of
     * playback.
     */
    public void pushRecord(Player.StreamType dataType, long timeStamp, byte[] data, int dataLen, boolean isKeyFrame) {
        nativePlayerPushRecord(nativePlayer, dataType.ordinal(), timeStamp, data, dataLen, isKeyFrame);
    }

    public void refreshPlayQueue() {
        nativePlayerRefreshPlayQueue(nativePlayer);
    }

    public void AudioStream(byte[] data, int dataLen) {
        if (observer != null) {
            observer.OnAudioStream(data, dataLen);
        }
    }

    /**
     * The code indexes PlayerError.values(), so 1 becomes PlayerError_DecodeFailure, and a code
     * outside 0 to 3 throws ArrayIndexOutOfBoundsException before the observer is reached.
     */
    public void OnError(int error){
        if (observer != null) {
            observer.OnError(PlayerError.values()[error]);
        }
    }
}
