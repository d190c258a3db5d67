/*
 * Static pass-through layer over the com.bluecam Device SDK: each method forwards its arguments to
 * the matching Device call and returns its result unchanged. The constants are the connection
 * status codes that CameraManager compares in eventCB and refreshCamera and that CameraParam turns
 * into text, plus message type numbers. initLib calls setListener before Init.
 */
package camera;

import com.bluecam.libs.Device;

import listener.DeviceListener;

/**
 * DeviceAPI 对后台的 API 进行了封装
 */
public class DeviceAPI {
    /**
     * 连接中
     */
    public final static int EVENT_CONNECTING = 0;
    /**
     * 已连接
     */
    public final static int EVENT_CONNECTED = 1;
    /**
     * 未连接
     */
    public final static int EVENT_DISCONNECT = 2;
    /**
     * 连接失败
     */
    public final static int EVENT_CONNECT_FAILED = 3;
    /**
     * 连接超时
     */
    public final static int EVENT_CONNECT_TIMEOUT = -3;
    /**
     * 离线
     */
    public final static int EVENT_OFF_LINE = -6;
    /**
     * 用户放弃
     */
    public final static int EVENT_USER_ABORT = -16;
    /**
     * 用户名或密码错误
     */
    public final static int EVENT_CHECK_USER_FAILED = -23;
    /**
     * 消息类型
     */
    public final static class MessageType {
        /**
         * Message type numbers; getMessageByType filters stored messages by a number such as
         * these, turned into text.
         */
        public final static int WHBMessageTypeAlarm = 1;
        public final static int WHBMessageTypePhotograph = 2;
        public final static int WHBMessageTypeLocalVideo = 3;
        public final static int WHBMessageTypeRemoteVideo = 4;
        public final static int WHBMessageTypeDownloadVideo = 5;
    }

    /**
     * Hands the listener to the SDK's Device singleton; CameraManager passes itself here, so
     * device events reach its eventCB, AlarmCB, ParamCB, RealDataCB, playBackCB and
     * TransmitFileCB.
     */
    public static void setListener(DeviceListener listener) {
        Device.getInstance().setListener(listener);
    }

    public static void Init() {
        Device.Init();
    }

    public static void NetDetect() {
        Device.NetDetect();
    }

    public static int CreateDevice(String deviceID, String userName, String password) {
        return Device.CreateDevice(deviceID, userName, password);
    }

    public static void SetSDKCallBack(int userId, Object object) {
        Device.SetSDKCallBack(userId, object);
    }

    public static void setReconnect(int userId, int ms, int reconnectCount) {
        // The wrapper name differs from the SDK call it forwards to, SetAutoReconnect.
        Device.SetAutoReconnect(userId, ms, reconnectCount);
    }

    public static int Login(int userId, int timeout) {
        // The SDK's return value is passed back unchanged.
        return Device.Login(userId, timeout);
    }

    public static void Logout(int userId) {
        Device.Logout(userId);
    }

    public static void ConfigData(int userId, int paramID, String json) {
        Device.ConfigData(userId, paramID, json);
    }

    public static void OpenStream(int userId, int streamType) {
        Device.OpenStream(userId, streamType);
    }

    public static void CloseStream(int userId) {
        Device.CloseStream(userId);
    }

    public static void OpenSound(int userId, int channel) {
        Device.OpenSound(userId, channel);
    }

    public static void CloseSound(int userId) {
        Device.CloseSound(userId);
    }

    public static void OpenTalk(int userId) {
        Device.OpenTalk(userId);
    }

    public static void CloseTalk(int userId) {
        Device.CloseTalk(userId);
    }

    public static void SendTalkData(int userId, byte[] frameBuf, int length) {
        Device.SendTalkData(userId, frameBuf, length);
    }

    public static void OpenPlayBackByTime(int userId, int time) {
        Device.OpenPlayBackByTime(userId, time);
    }

    public static void ClosePlayBack(int userId) {
        Device.ClosePlayBack(userId);
    }

    public static void TransmitFile(int userId, String localFile, String desFile) {
        Device.TransmitFile(userId, localFile, desFile);
    }

    public static void DeleteDevice(int userId) {
        Device.DeleteDevice(userId);
    }

    public static void Cleanup() {
        Device.Cleanup();
    }
}
