package listener;

/**
 * Callbacks of the camera SDK (com.bluecam.libs.Device), implemented by CameraManager. They may
 * arrive on any SDK thread.
 */
public interface DeviceListener {
    public void eventCB(int userId, int status);

    public void AlarmCB(int userId, int event, String data);

    public void ParamCB(int userId, int paramId, byte[] dataArray, int length);

    public void RealDataCB(int userId, int streamType, byte[] dataArray, int size);

    public void playBackCB(int userId, int streamType, byte[] dataArray, int size);

    public void TransmitFileCB(int userId, int progress);
}
