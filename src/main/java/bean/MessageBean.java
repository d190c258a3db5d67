package bean;

import org.litepal.crud.LitePalSupport;

/**
 * One stored message: an alarm picture, a photo or a video file of a device. filePath is the file
 * name inside the device's save directory. isEdit and isSelect are list state only and are not
 * stored.
 */
public class MessageBean extends LitePalSupport {
    private long id;
    private String deviceId;
    private String deviceName;
    private String filePath;
    private int msgType;
    private int msgAlarmType;
    private String saveTime;
    private String dateTime;

    public transient boolean isEdit;
    public transient boolean isSelect;

    public long getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgAlarmType() {
        return msgAlarmType;
    }

    public void setMsgAlarmType(int msgAlarmType) {
        this.msgAlarmType = msgAlarmType;
    }

    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
