/*
 * Keeps the shared list of Camera objects, loads them from and saves them to the LitePal database,
 * and receives the device SDK's callbacks as its DeviceListener. initLib registers this instance
 * with DeviceAPI before the SDK is started. After that, eventCB, AlarmCB, ParamCB and
 * TransmitFileCB find the Camera with the matching userId, update its fields and post a Message to
 * handler, which passes it to the registered CameraInterface listeners on the handler's thread.
 * RealDataCB and playBackCB read a 32-byte frame header and push the payload into the camera's
 * live or remote Player. It also stores message records and Wi-Fi passwords.
 */
package camera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import bean.CameraBean;
import bean.MessageBean;
import bean.WifiBean;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvito.Player;
import com.selmelin.MrCam.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import listener.CameraInterface;
import listener.DeviceListener;

import org.litepal.LitePal;
import org.litepal.tablemanager.Connector;

import utils.CommonUtils;
import utils.LogcatUtils;
import utils.ToastUtils;

public class CameraManager implements DeviceListener {

    /**
     * Created on the first getInstance call and returned by every later one, so handler and both
     * lists exist once per process.
     */
    private static CameraManager instance;

    /**
     * Collections.synchronizedList makes single calls lock on the list itself; the callbacks that
     * iterate it take that same lock with synchronized(cameraList), so the whole loop sees one
     * consistent list.
     */
    private final List<Camera> cameraList = Collections.synchronizedList(new ArrayList<Camera>());

    /**
     * Listeners that handler notifies in registration order; registerListener and
     * unRegisterListener change it while holding a lock on the list.
     */
    public final ArrayList<CameraInterface> cameraCallbackList = new ArrayList<>();
    /**
     * Needed by deleteMessage and deleteMessageByDid to build the per-device save path, so
     * setContext must run before either is called.
     */
    public Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Built without a Looper argument, so it runs on the thread that first calls getInstance(),
     * and that thread must have a Looper. Codes are -1 alarm, 0 status, 1 param reply, 2 transfer
     * progress, 3 playback time and 4 alarm snapshot ready. msg.obj must always be a Camera.
     */
    public final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Camera camera = (Camera) msg.obj;
            switch (msg.what) {
                // The alarm type is read from the camera, where AlarmCB stored it before posting,
                // rather than from msg.arg1.
                case -1: {
                    int alarmType = camera.alarmType;
                    for (CameraInterface cameraInterface : CameraManager.getInstance().cameraCallbackList) {
                        cameraInterface.alarmNotice(camera.getCamBean().getDeviceID(), alarmType);
                    }
                    break;
                }
                case 0: {
                    for (CameraInterface cameraInterface : CameraManager.getInstance().cameraCallbackList) {
                        cameraInterface.updateStatus(camera.getCamBean().getDeviceID());
                    }
                    break;
                }
                // ParamCB packs the param id into arg1 and the raw reply text into the Bundle
                // under the key param.
                case 1: {
                    int paramID = msg.arg1;
                    Bundle bundle = msg.getData();
                    String param = bundle.getString("param");
                    for (CameraInterface cameraInterface : CameraManager.getInstance().cameraCallbackList) {
                        cameraInterface.sendParamCallback(camera.getCamBean().getDeviceID(), paramID, param);
                    }
                    break;
                }
                case 2: {
                    int progress = msg.arg1;
                    for (CameraInterface cameraInterface : CameraManager.getInstance().cameraCallbackList) {
                        cameraInterface.transmitCallback(camera.getCamBean().getDeviceID(), progress);
                    }
                    break;
                }
                case 3: {
                    int position = msg.arg1;
                    for (CameraInterface cameraInterface : CameraManager.getInstance().cameraCallbackList) {
                        cameraInterface.playBackTime(camera.getCamBean().getDeviceID(), position);
                    }
                    break;
                }
                case 4: {
                    // Only a camera that AlarmCB has marked is handled; processAlarmMessage then
                    // uses the freshly decoded snapshot. No listener is called for this code.
                    if (camera.triggerAlarm) {
                        camera.processAlarmMessage();
                    }
                    break;
                }
            }
            // Returning false lets Handler.handleMessage run afterwards; the plain Handler built
            // here does nothing there.
            return false;
        }
    });

    public static CameraManager getInstance() {
        if (null == instance) {
            instance = new CameraManager();
        }
        return instance;
    }

    /**
     * The database is opened first, then this manager is registered as the SDK listener, and only
     * then is the SDK initialised, so the listener is in place before the SDK starts.
     */
    public void initLib() {
        Connector.getDatabase();
        DeviceAPI.setListener(this);
        DeviceAPI.Init();
    }

    public void registerListener(CameraInterface cameraInterface) {
        synchronized (cameraCallbackList) {
            // ArrayList accepts duplicates, so a listener registered twice gets every callback
            // twice.
            cameraCallbackList.add(cameraInterface);
        }
    }

    public void unRegisterListener(CameraInterface cameraInterface) {
        synchronized (cameraCallbackList) {
            // ArrayList.remove drops only the first equal entry; a listener that was never
            // registered is ignored.
            cameraCallbackList.remove(cameraInterface);
        }
    }

    /**
     * 检测网络
     */
    public void networkDetect() {
        DeviceAPI.NetDetect();
    }

    /**
     * 获取设备数量
     *
     * @return 设备数量
     */
    public int getListCount() {
        return cameraList.size();
    }

    /**
     * 获取设备列表
     *
     * @return 设备列表
     */
    public List<Camera> getArrayList() {
        // Returns the shared synchronized list itself, so adds and deletes made here show through
        // it; a caller iterating it needs synchronized(list), as the callbacks here do.
        return cameraList;
    }

    /**
     * 通过指定位置获取设备
     *
     * @param index 设备位置
     * @return 设备
     */
    public Camera getCameraByIndex(int index) {
        // Throws IndexOutOfBoundsException outside 0..size-1, so the -1 from getIndexByDid must
        // not be passed here.
        return cameraList.get(index);
    }

    /**
     * 获取所有设备
     */
    public void getAllCamera() {
        // Restores every saved CameraBean and starts a connection for each one. firstAdd false
        // marks these devices as restored. No duplicate check is made here, unlike addCamera.
        List<CameraBean> allCameraList = LitePal.findAll(CameraBean.class);
        for (CameraBean cameraBean : allCameraList) {
            Camera camera = new Camera();
            camera.setCamBean(cameraBean);
            camera.firstAdd = false;
            // The camera is listed before its connection is created and started.
            cameraList.add(camera);
            camera.createCamera();
            camera.startCamera();
        }
    }

    //-1设备已存在，0添加成功
    public int addCamera(CameraBean cameraBean) {
        // Device IDs are compared ignoring case, so ABC and abc count as the same device; in that
        // case only a toast is shown and nothing is saved.
        if (isExist(cameraBean)) {
            ToastUtils.shortToast(R.string.deviceAlreadyExists);
            return -1;
        } else {
            // The whole sequence runs under the list lock. The bean is saved to the database only
            // after the connection has been started.
            synchronized (cameraList) {
                Camera camera = new Camera();
                camera.setCamBean(cameraBean);
                // true marks a device the user has just added; getAllCamera sets false and
                // addCameraByCloud does not set it.
                camera.firstAdd = true;
                cameraList.add(camera);
                camera.createCamera();
                camera.startCamera();
                cameraBean.save();
            }
            return 0;
        }
    }

    /**
     * Same duplicate check and start sequence as addCamera, but it returns nothing, leaves
     * firstAdd unset and does not call save on the bean.
     */
    public void addCameraByCloud(CameraBean cameraBean) {
        if (isExist(cameraBean)) {
            ToastUtils.shortToast(R.string.deviceAlreadyExists);
        } else {
            synchronized (cameraList) {
                Camera camera = new Camera();
                camera.setCamBean(cameraBean);
                cameraList.add(camera);
                camera.createCamera();
                camera.startCamera();
            }
        }
    }

    /**
     * 删除设备
     *
     * @param camera 需删除的设备
     */
    public void deleteCamera(Camera camera) {
        // Order: the device's message files and rows are removed first, then its database row by
        // id, then the connection is stopped and destroyed, and last the camera leaves the list.
        // Needs context to be set.
        deleteMessageByDid(camera.getCamBean().getDeviceID());
        LitePal.delete(CameraBean.class, camera.getCamBean().getId());
        camera.stopCamera();
        camera.destroyCamera();
        cameraList.remove(camera);
    }

    /**
     * With restart set, the camera reconnects with the bean's current settings through stop,
     * create and start; in both cases the bean is written back to its existing row by id.
     */
    public void modifyCamera(Camera camera, boolean restart) {
        if (restart) {
            camera.stopCamera();
            camera.createCamera();
            camera.startCamera();
        }
        CameraBean cameraBean = camera.getCamBean();
        cameraBean.update(cameraBean.getId());
    }

    /**
     * Exact, case-sensitive match under the list lock, unlike the case-insensitive isExist;
     * returns the first matching position or -1, and a null did throws NullPointerException.
     */
    public int getIndexByDid(String did) {
        synchronized (cameraList) {
            for (int index = 0; index < cameraList.size(); index++) {
                if (did.equals(cameraList.get(index).getCamBean().getDeviceID())) {
                    return index;
                }
            }
            return -1;
        }
    }

    /**
     * 通过did获取设备
     *
     * @param did 设备id
     * @return 设备，未找到时为null
     */
    public Camera getCameraByDid(String did) {
        // Exact, case-sensitive match; returns the first camera with this ID or null when none
        // matches.
        for (int index = 0; index < cameraList.size(); index++) {
            Camera camera = cameraList.get(index);
            if (did.equals(camera.getCamBean().getDeviceID())) {
                return camera;
            }
        }
        return null;
    }

    /**
     * 判断设备是否已添加
     */
    public boolean isAdd(String did) {
        // Uses the same exact match, so an ID differing only in letter case reports false here
        // even though addCamera would reject it as existing.
        for (int index = 0; index < cameraList.size(); index++) {
            if (did.equals(cameraList.get(index).getCamBean().getDeviceID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断设备是否已存在
     *
     * @return 布尔
     */
    private boolean isExist(CameraBean cameraBean) {
        for (Camera camera : cameraList) {
            CameraBean existingBean = camera.getCamBean();
            if (cameraBean.getDeviceID().equalsIgnoreCase(existingBean.getDeviceID())) {
                return true;
            }
        }
        return false;
    }

    public void refreshCamera(Camera camera) {
        // Connecting is left alone. Connected only fetches a preview when no snapshot is held yet.
        // Every other status, such as disconnected, failed or offline, restarts the connection
        // with stopCamera and then startCamera.
        switch (camera.status) {
            case DeviceAPI.EVENT_CONNECTING: {
                break;
            }
            case DeviceAPI.EVENT_CONNECTED: {
                if (camera.snapshot == null) {
                    camera.getPreview();
                }
                break;
            }
            default: {
                camera.stopCamera();
                camera.startCamera();
            }
        }
    }

    public void refreshAllCamera() {
        for (Camera camera : cameraList) {
            refreshCamera(camera);
        }
    }

    public void startAllCamera() {
        for (Camera camera : cameraList) {
            camera.startCamera();
        }
    }

    public void stopAllCamera() {
        // Only the connections stop; the cameras stay in the list, so startAllCamera can start
        // them again.
        for (Camera camera : cameraList) {
            camera.stopCamera();
        }
    }

    public void addMessage(MessageBean messageBean) {
        messageBean.save();
    }

    /**
     * 删除消息
     *
     * @param messageBean 需删除的消息
     */
    public void deleteMessage(MessageBean messageBean) {
        // The file path is the device's save folder from CommonUtils.getSavePath joined with the
        // stored relative filePath; the file is deleted before the database row.
        String path = CommonUtils.getSavePath(context, messageBean.getDeviceId()) + "/" + messageBean.getFilePath();
        LogcatUtils.d(path);
        CommonUtils.deleteFile(path);
        messageBean.delete();
    }

    public void deleteMessageByDid(String did) {
        // Removes the device's whole save folder and then every MessageBean row whose deviceId
        // matches.
        CommonUtils.deleteDirectory(CommonUtils.getSavePath(context, did));
        LitePal.deleteAll(MessageBean.class, "deviceId=?", did);
    }

    public boolean isMessageExist(String filePath, String did) {
        // Matches on both file path and device id; the loop only logs the rows, and the result is
        // true when at least one row matches.
        List<MessageBean> list = LitePal.where("filePath=? and deviceId = ?", filePath, did).find(MessageBean.class);
        for (MessageBean messageBean : list) {
            LogcatUtils.d(messageBean.getDeviceId() + " " + messageBean.getFilePath() + " " + messageBean.getSaveTime());
        }
        if (list.size() != 0) {
            return true;
        }
        return false;
    }

    public List<MessageBean> getMessageByType(String did, int msgType) {
        // msgType is matched as text, so 3 becomes "3"; rows come newest first by saveTime.
        return LitePal.where("deviceId=? and msgType=?", did, "" + msgType).order("saveTime desc").find(MessageBean.class);
    }

    public void deleteAllMessage() {
        // Removes the message rows of every device; unlike deleteMessage it leaves the files on
        // disk.
        LitePal.deleteAll(MessageBean.class);
    }

    public void saveWifi(WifiBean wifiBean) {
        // Keeps one row per Wi-Fi name: if a row with this name exists, the passed bean's values
        // are written into that row by its id, otherwise a new row is inserted.
        List<WifiBean> all = LitePal.where("wifiName=?", wifiBean.getWifiName()).find(WifiBean.class);
        if (all.size() != 0) {
            WifiBean storedWifi = all.get(0);
            storedWifi.setWifiPwd(wifiBean.getWifiPwd());
            wifiBean.update(storedWifi.getId());
        } else {
            wifiBean.save();
        }
    }

    public String getWifiPwd(String wifiName) {
        // Uses the first row with this name; with no row stored the result is an empty string.
        List<WifiBean> all = LitePal.where("wifiName=?", wifiName).find(WifiBean.class);
        if (all.size() != 0) {
            return all.get(0).getWifiPwd();
        } else {
            return "";
        }
    }

    @Override
    public void eventCB(int userId, int status) {
        // Called by the SDK with a new status: every camera with this userId gets the status and a
        // code 0 post, so listeners update on the handler's thread, and a camera that is now
        // connected asks at once for a preview.
        synchronized (cameraList) {
            for (Camera cam : cameraList) {
                if (userId == cam.userId) {
                    cam.status = status;
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = cam;
                    handler.sendMessage(msg);
                    if (cam.status == DeviceAPI.EVENT_CONNECTED) {
                        cam.getPreview();
                    }
                }
            }
        }
    }

    @Override
    public void AlarmCB(int userId, int event, String data) {
        synchronized (cameraList) {
            for (Camera cam : cameraList) {
                if (cam.userId == userId) {
                    // Only event -1 is handled. data must be a JSON object whose alarmtype reads
                    // as an integer, so alarmtype 2 or "2" gives alarmType 2; anything else
                    // throws. triggerAlarm is then set and a preview requested, so the snapshot
                    // ParamCB next decodes for this camera is posted as code 4 instead of 0.
                    if (event == -1) {
                        LogcatUtils.d("报警eventId:" + event + " data:" + data);
                        cam.alarmType = Integer.parseInt(JsonParser.parseString(data).getAsJsonObject().get("alarmtype").getAsString());
                        Message msg = new Message();
                        msg.what = -1;
                        msg.obj = cam;
                        msg.arg1 = cam.alarmType;
                        handler.sendMessage(msg);
                        cam.triggerAlarm = true;
                        cam.getPreview();
                    }
                }
            }
        }
    }

    @Override
    public void ParamCB(int userId, int paramId, byte[] dataArray, int length) {
        synchronized (cameraList) {
            for (Camera cam : cameraList) {
                if (cam.userId == userId) {
                    // Image bytes are decoded from the whole array, not just length; BitmapFactory
                    // gives null if they cannot be decoded. continue skips the text handling and
                    // the code 1 post for this camera.
                    if (paramId == 0x6015) {//图片
                        cam.snapshot = BitmapFactory.decodeByteArray(dataArray, 0, dataArray.length);
                        Message msg = new Message();
                        if (cam.triggerAlarm) {
                            msg.what = 4;
                        } else {
                            msg.what = 0;
                        }
                        msg.obj = cam;
                        handler.sendMessage(msg);
                        continue;
                    }

                    // Every other param is read as text in the platform default charset and, after
                    // the per-id handling below, posted as code 1 with that raw text.
                    String data = new String(dataArray);
                    // alias is required, and a missing one throws; the optional fields update the
                    // camera in memory, and modifyCamera(false) writes the new name and SIM id to
                    // the database without reconnecting.
                    if (paramId == 0x6001) {
                        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
                        cam.getCamBean().setDeviceName(jsonObject.get("alias").getAsString());
                        if (jsonObject.has("fn_custom4")) {
                            cam.fn_custom4 = jsonObject.get("fn_custom4").getAsInt();
                        }
                        if (jsonObject.has("fn_custom7")) {
                            cam.fn_custom7 = jsonObject.get("fn_custom7").getAsInt();
                        }
                        if (jsonObject.has("batstatus")) {
                            cam.battery = jsonObject.get("batstatus").getAsInt();
                        }
                        if (jsonObject.has("sim_iccid")) {
                            cam.getCamBean().setSim_iccid(jsonObject.get("sim_iccid").getAsString());
                        }
                        if (jsonObject.has("signal_level_sim")) {
                            cam.signal = jsonObject.get("signal_level_sim").getAsInt();
                        }
                        jsonObject.has("fn_cloud_record");
                        CameraManager.getInstance().modifyCamera(cam, false);
                    }
                    // The type may arrive as cameratype or Cameratype; if both are present the
                    // second one, Cameratype, wins.
                    if (paramId == 0x6003) {
                        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
                        if (jsonObject.has("cameratype")) {
                            cam.getCamBean().setDeviceType(jsonObject.get("cameratype").getAsInt());
                        }
                        if (jsonObject.has("Cameratype")) {
                            cam.getCamBean().setDeviceType(jsonObject.get("Cameratype").getAsInt());
                        }
                        if (jsonObject.has("enc_profile")) {
                            cam.enc_profile = jsonObject.get("enc_profile").getAsInt();
                        }
                        CameraManager.getInstance().modifyCamera(cam, false);
                    }

                    if (paramId == 0x6002) {
                        // The text goes to updateTime first; tz is read only when now is present,
                        // and in that case it is required.
                        cam.updateTime(data);
                        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
                        if (jsonObject.has("now")) {
                            cam.now = jsonObject.get("now").getAsLong();
                            int tz = jsonObject.get("tz").getAsInt();
                            LogcatUtils.d("tz:" + tz);
                            cam.timeZone = tz;
                        }
                    }
                    if (paramId == 0x610d) {
                        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
                        // ivy_status is required for this param id.
                        cam.ivy_status = jsonObject.get("ivy_status").getAsInt();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("param", data);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = paramId;
                    msg.obj = cam;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void RealDataCB(int userId, int streamType, byte[] dataArray, int size) {
        synchronized (cameraList) {
            for (Camera cam : cameraList) {
                if (cam.userId == userId) {
                    // return leaves the whole loop, so frames for a camera that is not playing or
                    // has no player are dropped and no later camera is checked.
                    if (!cam.isPlaying) return;
                    if (null == cam.player) return;
                    if (dataArray == null || dataArray.length < 32) return;

                    // Header read in native byte order: frame type at offset 4, millisecond part
                    // at 6, seconds at 8, payload length at 16; the other header bytes are skipped
                    // or unused here.
                    byte[] frameArray = new byte[32];//头部数据
                    System.arraycopy(dataArray, 0, frameArray, 0, 32);
                    ByteBuffer byteBuffer = ByteBuffer.wrap(frameArray).order(ByteOrder.nativeOrder());
                    byteBuffer.getInt();
                    byte frameType = byteBuffer.get();
                    byteBuffer.get();
                    short millisectime = byteBuffer.getShort();
                    int sectime = byteBuffer.getInt();
                    byteBuffer.getInt();
                    int length = byteBuffer.getInt();
                    // Rejects a negative length or one that would read past the array; for example
                    // a 1032-byte array allows at most 1000.
                    if (length < 0 || length > dataArray.length - 32) return;

                    byte[] data = new byte[length];
                    System.arraycopy(dataArray, 32, data, 0, length);

                    if (frameType == 6) { //音频
                        // Timestamp in milliseconds: sectime 12 with millisectime 345 gives 12345.
                        // The multiply is done in int before widening, so it is exact only while
                        // sectime is at most 2147482.
                        cam.player.pushPlay(Player.StreamType.StreamType_Audio, sectime * 1000 + millisectime, data, length, true);
                        // While isRecording is set, the same audio frame also goes to the
                        // recorder.
                        if (cam.isRecording) {
                            cam.player.pushRecord(Player.StreamType.StreamType_Audio, sectime * 1000 + millisectime, data, length, true);
                        }

                    } else { //视频
                        // For video, only frame type 0 is flagged as a key frame, both for
                        // playback and for recording.
                        cam.player.pushPlay(Player.StreamType.StreamType_Video, sectime * 1000 + millisectime, data, length, frameType == 0);
                        if (cam.isRecording) {
                            cam.player.pushRecord(Player.StreamType.StreamType_Video, sectime * 1000 + millisectime, data, length, frameType == 0);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void playBackCB(int userId, int streamType, byte[] dataArray, int size) {
        // Same 32-byte header as RealDataCB, plus the download percentage at offset 22 and the
        // frame rate at offset 23.
        synchronized (cameraList) {
            LogcatUtils.d("下载!!!!!000000");
            for (Camera cam : cameraList) {
                LogcatUtils.d("下载!!!!!1111111");
                if (cam.userId == userId) {
                    byte[] frameArray = new byte[32];//头部数据
                    LogcatUtils.d("下载!!!!!2222222");
                    // A short or inconsistent packet skips to the next camera instead of leaving
                    // the method.
                    if (dataArray == null || dataArray.length < 32) continue;
                    System.arraycopy(dataArray, 0, frameArray, 0, 32);
                    ByteBuffer byteBuffer = ByteBuffer.wrap(frameArray).order(ByteOrder.nativeOrder());
                    byteBuffer.getInt();
                    byte frameType = byteBuffer.get();
                    byteBuffer.get();
                    short millisectime = byteBuffer.getShort();
                    int sectime = byteBuffer.getInt();
                    byteBuffer.getInt();
                    int length = byteBuffer.getInt();
                    byteBuffer.get();
                    byteBuffer.get();
                    byte dPercent = byteBuffer.get();
                    byte fps = byteBuffer.get();
                    if (length < 0 || length > dataArray.length - 32) continue;

                    byte[] data = new byte[length];
                    System.arraycopy(dataArray, 32, data, 0, length);
                    LogcatUtils.d("下载!!!!!333333");
                    // return ends the whole callback when this camera has no remote player.
                    if (null == cam.remotePlayer) return;
                    // The first packet after downloadVideo is set starts recording to savePath;
                    // downloading then stays true, so later packets skip this step.
                    if (cam.downloadVideo && !cam.downloading) {
                        cam.downloading = true;
                        cam.remotePlayer.startRecord(cam.savePath);
                    }

                    // While downloading, frames only go to the recorder and are not played;
                    // otherwise they are played and not recorded.
                    if (frameType == 6) { //音频
                        if (cam.downloadVideo) {
                            cam.remotePlayer.pushRecord(Player.StreamType.StreamType_Audio, sectime * 1000 + millisectime, data, length, true);
                        } else {
                            cam.remotePlayer.pushPlay(Player.StreamType.StreamType_Audio, sectime * 1000 + millisectime, data, length, true);
                        }
                    } else { //视频
                        if (cam.downloadVideo) {
                            cam.remotePlayer.pushRecord(Player.StreamType.StreamType_Video, sectime * 1000 + millisectime, data, length, frameType == 0);
                        } else {
                            cam.remotePlayer.pushPlay(Player.StreamType.StreamType_Video, sectime * 1000 + millisectime, data, length, frameType == 0);
                        }
                    }

                    cam.remoteSecTime = sectime;
                    if (cam.downloadVideo) {
                        cam.dPercent = dPercent;
                        LogcatUtils.d(cam.dPercent + "%");
                        // dPercent is a signed byte, and a value of 99 or more stops the download.
                        if (dPercent >= 99) {
                            cam.stopRemoteVideoDownload();
                        }
                    }

                    long time;
                    // Paces playback: an fps of 1 to 29 waits 1000/fps ms, so 25 fps gives 40 ms;
                    // 0, a negative value or 30 and above falls back to 1000/15 = 66 ms. Only
                    // video frames wait, and not while downloading.
                    if (fps > 0 && fps < 30) {
                        time = 1000 / fps;
                    } else {
                        time = 1000 / 15;
                    }
                    if (frameType != 6) {
                        try {
                            if (!cam.downloading) {
                                Thread.sleep(time);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void TransmitFileCB(int userId, int progress) {
        // Forwards file transfer progress as code 2 with the progress in arg1.
        synchronized (cameraList) {
            for (Camera cam : cameraList) {
                if (cam.userId == userId) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = progress;
                    msg.obj = cam;
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
