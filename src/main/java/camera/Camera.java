/*
 * Wraps one device handle from DeviceAPI together with its stored CameraBean, and drives
 * connection, live view, remote playback, download, sound and talk through static DeviceAPI calls.
 * createCamera must run first, because every later call passes the userId it stores. startCamera
 * then registers the SDK callback, posts this camera to CameraManager's handler and logs in on a
 * new thread, and login posts again once it finishes. The live stream uses player, while remote
 * playback and download share remotePlayer. Each is created lazily as an H.264 or H.265 decoder,
 * chosen by enc_profile. Decoder callbacks send captured microphone audio to the device and report
 * decoder errors to CameraManager's listeners.
 */
package camera;

import android.graphics.Bitmap;
import android.os.Message;

import application.MyApplication;

import bean.CameraBean;
import bean.MessageBean;

import com.bluecam.libs.Device;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvito.HGLSurfaceView;
import com.calvito.Player;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import listener.CameraInterface;

import utils.CommonUtils;
import utils.LogcatUtils;
import utils.PushUtils;
import utils.SPUtils;

/**
 * Both decoders are created with this object as their observer, so the callbacks at the end of the
 * class serve live view and remote playback alike.
 */
public class Camera implements Player.PlayerObersver{

    /**
     * Supplies the id, user and password that createCamera reads, so setCamBean must be called
     * before createCamera.
     */
    private CameraBean camBean;

    public CameraBean getCamBean() {
        return camBean;
    }

    void setCamBean(CameraBean camBean) {
        this.camBean = camBean;
    }


    public boolean isPlaying = false;
    public boolean isRecording = false;
    public boolean isSound = false;
    public boolean isTalk = false;
    public boolean isRemotePlaying = false;

    /**
     * Live-view decoder, null until openStream and reset to null by closeStream; remotePlayer
     * plays the same role for playback and download.
     */
    Player player = null;
    Player remotePlayer = null;

    /**
     * 0 selects an H.264 decoder and any other value selects H.265; it is read only when a decoder
     * is created, so a change affects only the next creation.
     */
    public int enc_profile = 0;
    public int signal = 0;
    public int userId = -1;
    public int status = 0;
    public int battery = 0;
    public int fn_custom7 = 0;
    public int ivy_status = 0;
    public boolean firstAdd = false;
    public int remoteSecTime = 0;

    public boolean triggerAlarm = false;
    public int alarmType = 0;

    public boolean downloadVideo = false;
    public boolean downloading = false;
    public boolean downloadFinish = false;
    public int dPercent = 0;

    public String mac = null;
    public String savePath = null;
    public String downloadFileName = null;
    public String downloadTime = null;
    public Bitmap snapshot = null;

    void createCamera() {
        userId = DeviceAPI.CreateDevice(this.camBean.getDeviceID(), this.camBean.getDeviceUser(), this.camBean.getDevicePwd());
    }

    void startCamera() {
        // The callback is registered before login starts, so events raised while connecting have a
        // receiver.
        DeviceAPI.SetSDKCallBack(this.userId, Device.getInstance());
        DeviceAPI.setReconnect(this.userId, 1, 6);
        this.status = DeviceAPI.EVENT_CONNECTING;

        // The first post carries status EVENT_CONNECTING; login posts the same message again with
        // its final status.
        Message message = new Message();
        message.what = 0;
        message.obj = this;
        CameraManager.getInstance().handler.sendMessage(message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                login();
            }
        }).start();
    }

    /**
     * Leaves the SDK callback and the handle in place, so startCamera can be called again;
     * destroyCamera releases both and leaves userId unchanged.
     */
    void stopCamera() {
        DeviceAPI.Logout(this.userId);
        this.snapshot = null;
        this.status = 0;
    }

    void destroyCamera() {
        DeviceAPI.SetSDKCallBack(this.userId,null);
        DeviceAPI.DeleteDevice(this.userId);
    }

    /**
     * An existing player is reused and only started again; a second call while isPlaying is true
     * does nothing.
     */
    public void openStream(int streamType, HGLSurfaceView surfaceView) {
        if (isPlaying)
            return;

        if (player == null) {
            if (enc_profile == 0)
                player = Player.createH264Player(this);
            else
                player = Player.createH265Player(this);
        }
        // With a null view the stream is decoded but not bound to any surface.
        if (surfaceView != null) {
            surfaceView.setNativePlayer(player.getNativePlayer());
        }
        player.setPlayMode(Player.PlayMode.PlayMode_Real);
        player.start();
        DeviceAPI.OpenStream(userId,streamType);
        // The device sound is always muted right after the stream opens and reopened only when
        // isSound was set, so the isSound flag survives from one viewing to the next.
        DeviceAPI.CloseSound(userId);
        if (isSound) {
            openSound();
        }
        isPlaying = true;
    }

    /**
     * closeTalk runs while player still exists because it calls player.stopCaptureAudio.
     * stopRecord also runs before dispose because it calls player.stopRecord.
     */
    public void closeStream(HGLSurfaceView surfaceView) {
        isPlaying = false;
        DeviceAPI.CloseSound(userId);
        closeTalk();
        DeviceAPI.CloseStream(userId);
        if (surfaceView != null) {
            surfaceView.setNativePlayer(0);
        }
        if (player != null) {
            stopRecord();
            player.stopCaptureAudio();

            player.stop();
            player.dispose();
            player = null;
            LogcatUtils.d("释放解码库");
        }
        // isSound is left unchanged by closing the stream, so the device sound is reopened with
        // the same argument openSound uses.
        if (isSound) {
            DeviceAPI.OpenSound(userId,1);
        }
    }

    /**
     * Unlike openStream, there is no guard against a second call, and sec is passed straight to
     * OpenPlayBackByTime.
     */
    public void openRemoteVideo(int sec, HGLSurfaceView surfaceView) {
        if (remotePlayer == null) {
            if (enc_profile == 0)
                remotePlayer = Player.createH264Player(this);
            else
                remotePlayer = Player.createH265Player(this);
        }

        if (surfaceView != null) {
            surfaceView.setNativePlayer(remotePlayer.getNativePlayer());
        }
        remotePlayer.setPlayMode(Player.PlayMode.PlayMode_Vod);
        remotePlayer.start();
        DeviceAPI.OpenPlayBackByTime(this.userId,sec);
        isRemotePlaying = true;
    }

    /**
     * Stops the decoder and flushes its queue, then drops the reference without calling dispose
     * and without touching the view; the next openRemoteVideo creates a fresh decoder.
     */
    public void pauseRemoteVideo(HGLSurfaceView surfaceView) {
        if (remotePlayer != null) {
            isRemotePlaying = false;
            DeviceAPI.ClosePlayBack(this.userId);
            remoteSecTime = 0;
            remotePlayer.stopCaptureAudio();
            remotePlayer.stop();
            remotePlayer.refreshPlayQueue();

            remotePlayer = null;
            remoteSecTime = 0;
            LogcatUtils.d("释放远程播放解码库");
        }
    }

    /**
     * The view is detached before the decoder is stopped and disposed, and the device playback is
     * closed last.
     */
    public void stopRemoteVideo(HGLSurfaceView surfaceView) {
        if (remotePlayer != null) {
            isRemotePlaying = false;
            if (surfaceView != null) {
                surfaceView.setNativePlayer(0);
            }
            remotePlayer.stopCaptureAudio();
            remotePlayer.stop();
            remotePlayer.dispose();

            remotePlayer = null;
            remoteSecTime = 0;
            LogcatUtils.d("释放远程播放解码库");
            DeviceAPI.ClosePlayBack(this.userId);
        }
    }

    /**
     * Only the view and the device playback are closed; remotePlayer stays alive and referenced,
     * so the next openRemoteVideo reuses it and calls start on it again.
     */
    public void stopRemoteVideoKeepPlayer(HGLSurfaceView surfaceView) {
        if (remotePlayer != null) {
            isRemotePlaying = false;
            if (surfaceView != null) {
                surfaceView.setNativePlayer(0);
            }
            remoteSecTime = 0;
            LogcatUtils.d("释放远程播放解码库");
            DeviceAPI.ClosePlayBack(this.userId);
        }
    }

    public void startRemoteVideoDownload(int sec, String path, String name, String saveTime) {
        if (remotePlayer == null) {
            if (enc_profile == 0)
                remotePlayer = Player.createH264Player(this);
            else
                remotePlayer = Player.createH265Player(this);
        }
        // These fields are reset here and read back by stopRemoteVideoDownload to finish the
        // download and build its message.
        downloadFinish = false;
        downloadVideo = true;
        dPercent = 0;
        savePath = path;
        downloadFileName = name;
        downloadTime = saveTime;
        remotePlayer.setPlayMode(Player.PlayMode.PlayMode_Vod);
        remotePlayer.start();
        DeviceAPI.OpenPlayBackByTime(this.userId,sec);
    }

    public void stopRemoteVideoDownload() {
        DeviceAPI.ClosePlayBack(this.userId);
        if (remotePlayer != null) {
            // Recording on the decoder is stopped only when the downloading flag is set; this
            // method never sets that flag itself.
            if (downloading) {
                remotePlayer.stopRecord();
                downloading  = false;
            }
            remotePlayer.stop();
            remotePlayer.dispose();
            remotePlayer = null;
            LogcatUtils.d("释放远程下载解码库");
        }
        // The 24594 command is sent only if downloadVideo is still true, and the flag is then
        // cleared, so a repeated call does not send it again.
        if (downloadVideo) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("param",33);
            jsonObject.addProperty("value",2);
            sendParam(24594,jsonObject.toString());
            downloadVideo  = false;
        }
        downloadFinish = true;

        // A message is added only when a file exists at savePath, yet downloadFinish is set to
        // true in every case.
        File file = new File(this.savePath);
        if (file.exists()) {
            MessageBean messageBean = new MessageBean();
            messageBean.setDeviceId(getCamBean().getDeviceID());
            messageBean.setDeviceName(getCamBean().getDeviceName());
            messageBean.setFilePath(downloadFileName);
            messageBean.setMsgType(DeviceAPI.MessageType.WHBMessageTypeDownloadVideo);
            messageBean.setSaveTime(downloadTime);

            // Keeps the text before the first space, or the whole string if it has no space, as
            // the date part.
            String[] tmpTime = downloadTime.split("[ ]");
            messageBean.setDateTime(tmpTime[0]);

            CameraManager.getInstance().addMessage(messageBean);
        }
    }

    /**
     * Snapshots are silently skipped when no decoder exists.
     */
    public void TakePictures(String filePath) {
        if (player != null)
            player.snapshot(filePath);
    }

    public void TakeRemotePictures(String filePath) {
        if (remotePlayer != null)
            remotePlayer.snapshot(filePath);
    }

    /**
     * Does nothing without a live decoder or while a recording is already running, so isRecording
     * stays true only while player.startRecord is active.
     */
    public void startRecord(String filePath) {
        if (player == null)
            return;

        if (isRecording)
            return;
        player.startRecord(filePath);
        isRecording = true;
    }

    public void stopRecord() {
        if (isRecording) {
            player.stopRecord();
            isRecording = false;
        }
    }

    /**
     * Listening and talking exclude each other. If talk was active, closeTalk calls back into
     * openSound because isSound is already true, so OpenSound reaches the device twice in that
     * case.
     */
    public void openSound() {
        isSound = true;
        closeTalk();
        DeviceAPI.OpenSound(this.userId,1);
    }

    public void closeSound() {
        if (isSound) {
            isSound = false;
            DeviceAPI.CloseSound(this.userId);
        }
    }

    /**
     * Needs an open live stream, since it uses player. Device sound is muted but isSound is kept,
     * so closeTalk can restore it. The captured audio arrives at OnAudioStream.
     */
    public void openTalk() {
        DeviceAPI.CloseSound(this.userId);
        DeviceAPI.OpenTalk(this.userId);
        player.startCaptureAudio();
        isTalk = true;
    }

    public void closeTalk() {
        if (isTalk) {
            isTalk = false;
            DeviceAPI.CloseTalk(this.userId);
            player.stopCaptureAudio();
            if (isSound) {
                openSound();
            }
        }
    }

    public void transmitFile(String filePath, String fileName) {
        DeviceAPI.TransmitFile(this.userId,filePath,fileName);
    }


    /**
     * A negative result from Login stays in status as the failure value. On success, status must
     * become EVENT_CONNECTED before the following sendParam calls, or they would be dropped.
     */
    private void login() {
        this.status = DeviceAPI.Login(this.userId,5000);
        if (this.status >= 0) {
            LogcatUtils.d("登录成功");
            this.status = DeviceAPI.EVENT_CONNECTED;
            getPreview();
            sendParam(24577,null);
            sendParam(24579,null);
            sendParam(24578,null);
            // firstAdd is cleared before sendToken runs, so the token is sent only on the first
            // successful login after the flag is set.
            if (firstAdd) {
                firstAdd = false;
                sendToken();
            }
        }
        // The message is posted after both success and failure, so the handler always sees the
        // final status.
        Message message = new Message();
        message.what = 0;
        message.obj = this;
        CameraManager.getInstance().handler.sendMessage(message);
    }

    void getPreview() {
        sendParam(24597,null);
    }

    public void sendParam(final int cmd, final String param) {
        // commands are only sent while logged in (status 1)
        if (this.status != DeviceAPI.EVENT_CONNECTED)
            return;
        // The command is logged in hex, for example 24577 becomes 0x6001.
        LogcatUtils.d("send cmd:0x" + Integer.toHexString(cmd) + " param:" + param);
        // Each command runs on its own thread, so consecutive calls such as the three in login may
        // reach ConfigData in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceAPI.ConfigData(userId,cmd,param);
            }
        }).start();
    }

    public int sendToken() {
        // With no stored token, nothing is sent and nothing is saved, and the method returns -1.
        String pushToken = SPUtils.getSPUtil(MyApplication.getContext()).getString("Push_Token", "");
        if (pushToken.length() == 0)
            return -1;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", pushToken);
        jsonObject.addProperty("apiKey", PushUtils.PUSH_KEY);
        sendParam(24850, jsonObject.toString());

        // openPush is set and saved right after sendParam, which returns nothing, so the flag is
        // set even when the command was dropped because the device was not connected.
        getCamBean().setOpenPush(true);
        CameraManager.getInstance().modifyCamera(this,false);
        return 0;
    }

    public int deleteToken() {
        String pushToken = SPUtils.getSPUtil(MyApplication.getContext()).getString("Push_Token", "");
        if (pushToken.length() == 0)
            return -1;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", pushToken);
        // Mirrors sendToken, but sends command 24851 with only the token and no apiKey.
        sendParam(24851, jsonObject.toString());

        getCamBean().setOpenPush(false);
        CameraManager.getInstance().modifyCamera(this,false);
        return 0;
    }

    public boolean CloudBinding = false;
    public int fn_custom4 = 0;

    public boolean isUpdateTime = false;
    /**
     * Runs at most once per Camera object. svr must be a JSON object with a string field ntp_svr,
     * otherwise parsing throws before isUpdateTime is set.
     */
    void updateTime(String svr) {
        if (isUpdateTime)
            return;
        JsonObject jsonObject = JsonParser.parseString(svr).getAsJsonObject();
        // getRawOffset is in milliseconds east of UTC. It is converted to seconds and negated, so
        // a zone at UTC+8 (28,800,000 ms) gives tz -28800. Daylight saving is not included.
        int timeZone = -1 * (TimeZone.getDefault().getRawOffset()/1000);
        // The current time is sent as Unix seconds cast to int.
        int now = (int)(Calendar.getInstance().getTimeInMillis()/1000);
        JsonObject object = new JsonObject();
        object.addProperty("now", now);
        object.addProperty("tz", timeZone);
        object.addProperty("ntp_enable", 1);
        object.addProperty("ntp_svr", jsonObject.get("ntp_svr").getAsString());
        sendParam(24595, object.toString());
        isUpdateTime = true;
    }

    public long now;
    public int timeZone;

    void processAlarmMessage() {
        String fileName = CommonUtils.getTimeString("yyyyMMddHHmmss", System.currentTimeMillis()) + "_" + "1" + ".jpg";
        String alarmPicPath = CommonUtils.getSavePath(MyApplication.getContext(), getCamBean().getDeviceID()) + "/" + fileName;
        File file = new File(alarmPicPath);
        // Opening the stream creates the file first. If compress fails, or snapshot is null, the
        // exception is caught, the partial file is deleted, and the message below is still added.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            snapshot.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }

        MessageBean messageBean = new MessageBean();
        messageBean.setDeviceId(getCamBean().getDeviceID());
        messageBean.setDeviceName(getCamBean().getDeviceName());
        messageBean.setFilePath(fileName);
        messageBean.setMsgAlarmType(alarmType);
        messageBean.setMsgType(DeviceAPI.MessageType.WHBMessageTypeAlarm);
        // The message time comes from a second clock read, so it can differ from the timestamp in
        // the file name by a second.
        String alarmTime = CommonUtils.getTimeString("yyyy-MM-dd HH:mm:ss",System.currentTimeMillis());
        messageBean.setSaveTime(alarmTime);

        String[] tmpTime = alarmTime.split("[ ]");
        messageBean.setDateTime(tmpTime[0]);
        CameraManager.getInstance().addMessage(messageBean);
        // triggerAlarm is cleared only after the message has been queued.
        triggerAlarm = false;
    }

    /**
     * Receives microphone audio captured after openTalk and forwards it unchanged to the device
     * talk channel.
     */
    @Override
    public void OnAudioStream(byte[] data, int dataLen) {
        DeviceAPI.SendTalkData(this.userId,data,dataLen);
    }

    /**
     * Each registered CameraInterface gets the device id together with the error.
     */
    @Override
    public void OnError(Player.PlayerError playerError) {
        LogcatUtils.d("playerError:" + playerError);
        for (CameraInterface callback : CameraManager.getInstance().cameraCallbackList) {
            callback.decodeStatus(getCamBean().getDeviceID(),playerError);
        }
    }

}
