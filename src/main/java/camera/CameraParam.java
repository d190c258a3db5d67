/*
 * Turns a device type number into the mipmap resource id of its icon, and a DeviceAPI connection
 * status into the string resource shown for it. CameraType holds the known type numbers. Both
 * lookups fall back to a default when the value is not listed.
 */
package camera;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import application.MyApplication;

import com.selmelin.MrCam.R;

public class CameraParam {


    /**
     * Icons are looked up by name at runtime in the app's own package, and getIdentifier returns 0
     * when a name is missing. Types not listed, including IPC 0 and YT-10 12, keep
     * device_type_pt_camera.
     */
    public static int getDeviceTypeImage(int type) {
        Context ctx = MyApplication.getContext();
        ApplicationInfo appInfo = ctx.getApplicationInfo();
        int resID = ctx.getResources().getIdentifier("device_type_pt_camera", "mipmap",
                appInfo.packageName);
        switch (type) {
            case CameraType.WHBCameraTypeMiniBatteryCamera: {
                resID = ctx.getResources().getIdentifier("device_type_mini_battery_camera", "mipmap",
                        appInfo.packageName);
                break;
            }
            case CameraType.WHBCameraType4G: {
                resID = ctx.getResources().getIdentifier("device_type_4g_camera", "mipmap",
                        appInfo.packageName);
                break;
            }
            case CameraType.WHBCameraTypeGun: {
                resID = ctx.getResources().getIdentifier("device_type_outdoor_camera", "mipmap",
                        appInfo.packageName);
                break;
            }
            case CameraType.WHBCameraTypeAlarmClock: {
                resID = ctx.getResources().getIdentifier("device_type_nz_camera", "mipmap",
                        appInfo.packageName);
                break;
            }
        }
        return resID;
    }

    public static int getDeviceStatusText(int status) {
        // Unlisted status codes show connectionFailed, the same text as EVENT_CONNECT_FAILED.
        int resID = R.string.connectionFailed;
        switch (status) {
            case DeviceAPI.EVENT_CONNECT_FAILED: {
                resID = R.string.connectionFailed;
                break;
            }
            case DeviceAPI.EVENT_CONNECT_TIMEOUT: {
                resID = R.string.connectionTimedOut;
                break;
            }
            case DeviceAPI.EVENT_CHECK_USER_FAILED: {
                resID = R.string.userNameOrPasswordError;
                break;
            }
            case DeviceAPI.EVENT_CONNECTING: {
                resID = R.string.connecting;
                break;
            }
            // Disconnected, user abort and offline all show the same offline text.
            case DeviceAPI.EVENT_DISCONNECT:
            case DeviceAPI.EVENT_USER_ABORT:
            case DeviceAPI.EVENT_OFF_LINE: {
                resID = R.string.offline;
                break;
            }
            case DeviceAPI.EVENT_CONNECTED: {
                resID = R.string.online;
                break;
            }
        }
        return resID;
    }


    /**
     * Type numbers compared in getDeviceTypeImage; IPC and YT-10 are declared but have no case
     * there.
     */
    public final class CameraType {
        public final static int WHBCameraTypeIPC = 0;//IPC摄像机
        public final static int WHBCameraTypeMiniBatteryCamera = 7;//迷你摄像机
        public final static int WHBCameraTypeGun = 9;//枪机
        public final static int WHBCameraType4G = 11;//4G摄像机
        public final static int WHBCameraTypeYT10 = 12;//YT-10摄像机
        public final static int WHBCameraTypeAlarmClock = 13;//闹钟摄像机

    }


}
