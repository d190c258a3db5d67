/*
 * A camera record persisted through LitePal, which fills id when the record is saved; there is no
 * setter for it. It holds what is needed to reach and log in to the device (ID, user, password),
 * its display name and type, and per-device flags for push, visitor access and cloud recording.
 * Screens change these fields on the bean in place and then pass its camera to CameraManager.
 */
package bean;

import org.litepal.crud.LitePalSupport;

/**
 * One stored camera. sim_iccid starts as "" so callers can read its length before the device has
 * reported one.
 */
public class CameraBean extends LitePalSupport {
    private long id;
    /**
     * The key screens use to match a device's answers to this camera; edit mode in
     * AddManuallyActivity keeps it fixed.
     */
    private String deviceID;
    private String deviceName;
    private String deviceUser;
    private String devicePwd;
    private int deviceType;
    private String sim_iccid = "";
    private int fn_cloud_record;
    private boolean openPush;
    private boolean visitor;

    public long getId() {
        return id;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceUser() {
        return deviceUser;
    }

    public void setDeviceUser(String deviceUser) {
        this.deviceUser = deviceUser;
    }

    public String getDevicePwd() {
        return devicePwd;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getSim_iccid() {
        return sim_iccid;
    }

    public void setSim_iccid(String sim_iccid) {
        this.sim_iccid = sim_iccid;
    }

    public int getFn_cloud_record() {
        return fn_cloud_record;
    }

    public void setFn_cloud_record(int fn_cloud_record) {
        this.fn_cloud_record = fn_cloud_record;
    }

    public boolean isOpenPush() {
        return openPush;
    }

    public void setOpenPush(boolean openPush) {
        this.openPush = openPush;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }
}
