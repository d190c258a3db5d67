/*
 * Callback contract for per-device events, keyed by the device id string: decode errors, status
 * changes, alarms, playback time, transfer progress and parameter replies.
 */
package listener;

import com.calvito.Player;

public interface CameraInterface {
    public void decodeStatus(String did, Player.PlayerError playerError);

    public void updateStatus(String did);

    public void alarmNotice(String did, int type);

    public void playBackTime(String did, int time);

    public void transmitCallback(String did, int progress);

    public void sendParamCallback(String did, int paramID, String paramValue);
}
