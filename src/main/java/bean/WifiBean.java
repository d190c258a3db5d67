/*
 * Persisted through LitePal, which assigns id. WifiSettingActivity saves one each time it sends,
 * and CameraManager looks the password up by network name.
 */
package bean;

import org.litepal.crud.LitePalSupport;

/**
 * A Wi-Fi password remembered per network name.
 */
public class WifiBean extends LitePalSupport {
    private long id;
    private String wifiName;
    private String wifiPwd;

    public long getId() {
        return id;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }
}
