/*
 * Checks for a camera firmware update, then downloads it and installs it. initViewAndData requests
 * parameter 24577 to show the current version. The check button posts that version and the device
 * type to the firmware server, and onSuccess judges the reply with compareVersion. Tapping the
 * latest-version row downloads the file on a background thread after confirmation; sendFirmware
 * then sends it to the camera, and transmitCallback tracks progress and sends 24772 when the
 * transfer ends. A result of 3 sets updating, after which updateStatus follows the camera's status
 * until it returns. HTTP callbacks reach the UI only through sysHandler messages.
 */
package activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import camera.Camera;
import camera.CameraManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.king.view.circleprogressview.CircleProgressView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import java.io.File;

import utils.CommonUtils;
import utils.DialogUtils;
import utils.HttpUtils;
import utils.NetworkUtils;
import utils.ToastUtils;

public class UpdateSystemActivity extends BaseActivity implements View.OnClickListener {

    public static final String REQUEST_TAG = "request1";   //请求服务器查询固件是否更新
    public static final String DOWNLOAD_TAG = "download1"; //下载固件信息回调
    private TextView textViewTips,textViewCurrentVersion,textViewLatestVersion;
    private LinearLayout linearLayoutLatestVersion;
    private Camera updateCam;
    /**
     * The "data" object of the last server reply, read for fileVer, path, fileType and forceFlag.
     * It is set in onSuccess and must exist before compareVersion, downloadFirmware or
     * sendFirmware runs.
     */
    private JsonObject checkJo;
    private CircleProgressView circleProgressUpdate;
    /**
     * Set while transmitCallback reports positive counts; onClick ignores all taps while it is
     * set.
     */
    private boolean transmitting;
    /**
     * fileName is the last segment of the server path, set by downloadFirmware. path is the full
     * local path, set by sendFirmware and deleted after result 3.
     */
    private String fileName,path;
    /**
     * Used as the denominator when transmit progress is turned into a percentage.
     */
    private long fileSize;
    //设备正在升级
    private boolean updating;
    /**
     * The base URL comes from the "firmware.server" system property, with a built-in default.
     */
    private String firmwareServer = System.getProperty("firmware.server", "http://203.0.113.10:443");

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_system;
    }

    @Override
    public void initViewAndData() {
        HeaderBar bar = findViewById(R.id.headerBar_update_system);
        bar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {

            }
        });
        Bundle bd = getIntent().getExtras();
        if(bd!=null){
            int title = bd.getInt("title");
            bar.setHeaderTitle(title);
            int index = bd.getInt("index");
            updateCam = CameraManager.getInstance().getCameraByIndex(index);
        }
        textViewTips = findViewById(R.id.textView_update_system1);
        textViewCurrentVersion = findViewById(R.id.textView_update_system2);
        textViewLatestVersion = findViewById(R.id.textView_update_system3);
        linearLayoutLatestVersion = findViewById(R.id.id_linearLayout_update_system2);
        circleProgressUpdate = findViewById(R.id.circle_progress_view_update_system);
        linearLayoutLatestVersion.setOnClickListener(this);
        findViewById(R.id.button_update_system).setOnClickListener(this);
        // The reply fills textViewCurrentVersion, and checkUpdate later sends that text as the
        // current version.
        getParam(updateCam,24577);
    }

    void updateTips(int tips){
        textViewTips.setText(tips);
    }

    /**
     * When NetworkUtils.isLTE returns true, it shows a toast and sends no request. The version
     * sent is whatever the 24577 reply put on screen.
     */
    void checkUpdate(){
        if(NetworkUtils.isLTE(this)){
            ToastUtils.longToast(R.string.updateSystemText4);
            return;
        }
        DialogUtils.getInstance().showWaitingAlert(this,R.string.loading);
        JsonObject jo = new JsonObject();
        jo.addProperty("devType",updateCam.getCamBean().getDeviceType());
        jo.addProperty("fileVer",textViewCurrentVersion.getText().toString().trim());
        jo.addProperty("fileType","1");
        // This activity is passed as both callback arguments; the reply comes back to onSuccess or
        // onFailure with REQUEST_TAG.
        HttpUtils.getInstance().postAsync(REQUEST_TAG, firmwareServer + "/bluecam/updateApi/updateFirmware.do",jo.toString(),this,this);
    }

    boolean compareVersion(){
        boolean needUpdate = false;
        String currentVersion = textViewCurrentVersion.getText().toString().trim();        //当前版本
        String latestVersion = checkJo.get("fileVer").getAsString();      //最新版本
        if(CommonUtils.isContainsLetter(currentVersion)){
            int len = currentVersion.length();
            currentVersion = currentVersion.substring(0,len-1);
        }
        if(CommonUtils.isContainsLetter(latestVersion)){
            int len = latestVersion.length();
            latestVersion = latestVersion.substring(0,len-1);
        }
        String[] nums1 = currentVersion.split("[.]");
        String[] nums2 = latestVersion.split("[.]");
        // The numbers are compared in order, so 48.1.2.9 is older than 48.1.3.1.
        for(int i = 0; i < Math.min(nums1.length, nums2.length); i++){
            int num1 = Integer.parseInt(nums1[i]);
            int num2 = Integer.parseInt(nums2[i]);
            if(num1 != num2){
                return num1 < num2;
            }
        }
        // When all shared parts are equal, only a longer latest version counts as newer. So 48.1
        // against 48.1.0 returns true, and equal versions return false.
        if(nums1.length < nums2.length){
            needUpdate = true;
        }
        return needUpdate;
    }

    /**
     * Runs on a background thread started by onClick. A path of "fw/a.bin" gives the fileName
     * "a.bin". The download is keyed by device ID and reports back through downloadProgress and
     * downloadSuccess.
     */
    void downloadFirmware(){
        String[] fileNames = checkJo.get("path").getAsString().split("[/]");
        fileName = fileNames[fileNames.length-1];
        HttpUtils.getInstance().downloadFile(DOWNLOAD_TAG,updateCam.getCamBean().getDeviceID(),firmwareServer + "/bluecam/"+checkJo.get("path").getAsString(),fileName,this,this);
    }

    /**
     * Runs on the main thread from sysHandler message 3. It reads the downloaded file from the
     * device's save path, computes its MD5 and size, and sends those with the server's fileType,
     * forceFlag and fileVer. Transfer progress then arrives in transmitCallback.
     */
    void sendFirmware(){
        circleProgressUpdate.setProgress(0);
        String localPath = CommonUtils.getSavePath(this,updateCam.getCamBean().getDeviceID());
        path = localPath + "/" +fileName;
        File file = new File(path);
        String md5 = CommonUtils.getFileMD5(file);
        fileSize = file.length();
        JsonObject jo = new JsonObject();
        jo.addProperty("filename",fileName);
        jo.addProperty("filemd5",md5);
        jo.addProperty("filetype",checkJo.get("fileType").getAsInt());
        jo.addProperty("filesize",fileSize);
        jo.addProperty("forceflag",checkJo.get("forceFlag").getAsInt());
        jo.addProperty("filever",checkJo.get("fileVer").getAsString());
        updateCam.transmitFile(jo.toString(),path);
        updateTips(R.string.updateSystemText10);
    }

    @Override
    public void sendParamCallback(String deviceID,int paramID,String response) {
        // Any reply from this camera hides the waiting alert, whatever the parameter.
        if(deviceID.equals(updateCam.getCamBean().getDeviceID())){
            DialogUtils.getInstance().hideWaitingAlert();
            JsonObject jo = JsonParser.parseString(response).getAsJsonObject();
            if(paramID == 24577){
                if(jo.has("sys_ver")){
                    String currentVersion = jo.get("sys_ver").getAsString();
                    // The trailing letter is stripped the same way compareVersion does, so the
                    // shown and posted version lacks it.
                    if(CommonUtils.isContainsLetter(currentVersion)){
                        int len = currentVersion.length();
                        currentVersion = currentVersion.substring(0,len-1);
                    }
                    textViewCurrentVersion.setText(currentVersion);
                }
            }
            if(paramID == 24772){
                //传输的反馈
                if(jo.has("result")){
                    // Result 3 is the only value treated as accepted: it deletes the local file
                    // and starts status tracking. Any other result resets progress and shows the
                    // failure tip.
                    if(jo.get("result").getAsInt() == 3){
                        updateTips(R.string.updateSystemText15);
                        File file = new File(path);
                        file.delete();
                        updating = true;
                    }else {
                        circleProgressUpdate.setProgress(0);
                        updateTips(R.string.updateSystemText11);
                    }
                }
            }
        }
    }

    /**
     * Ignored until a transfer has been accepted. Status 0 replaces any alert with a waiting
     * alert, and status 1 closes with result 1. Any other status asks CameraManager to refresh the
     * camera.
     */
    @Override
    public void updateStatus(String deviceID) {
        if(deviceID.equals(updateCam.getCamBean().getDeviceID())){
            if(updating){
                switch (updateCam.status){
                    case 0:
                        DialogUtils.getInstance().hideWaitingAlert();
                        DialogUtils.getInstance().showWaitingAlert(this,R.string.updateSystemText16);
                        break;
                    case 1:
                        DialogUtils.getInstance().hideWaitingAlert();
                        setResult(1);
                        finish();
                        break;
                    default:
                        CameraManager.getInstance().refreshCamera(updateCam);
                        break;
                }
            }
        }
    }

    @Override
    public void transmitCallback(String deviceID, int nResult) {
        if(deviceID.equals(updateCam.getCamBean().getDeviceID())){
            // A positive value is taken as bytes sent so far. For 512000 of 1024000 bytes, the
            // ratio is 0.5 and the progress is 50.
            if(nResult>0){
                double ratio = nResult*1.0/fileSize;
                int progress = (int) (ratio * 100);
                circleProgressUpdate.setProgress(progress);
                transmitting = true;
            }else if(nResult==0){
                //发送升级命令
                JsonObject jo = new JsonObject();
                jo.addProperty("confirm",1);
                updateCam.sendParam(24772,jo.toString());
                transmitting = false;
            }else {
                circleProgressUpdate.setProgress(0);
                updateTips(R.string.updateSystemText11);
                transmitting = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(transmitting){
            return;
        }
        switch (v.getId()){
            case R.id.id_linearLayout_update_system2:
                DialogUtils.getInstance().showNormalAlert(this, getString(R.string.updateSystemText7), getString(R.string.updateSystemText8), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The download runs off the main thread; its results return through
                        // sysHandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadFirmware();
                            }
                        }).start();
                    }
                });
                break;
            case R.id.button_update_system:
                checkUpdate();
                break;
        }
    }

    @Override
    public void onFailure(String tag) {
        // Covers a failure of either the version check or the download.
        sysHandler.sendEmptyMessage(-1);
    }

    @Override
    public void onSuccess(String tag, String response) {
        // Only the check reply is handled here. A non-zero code with "data" is treated as update
        // information; code 0 sends message 1. A non-zero code without "data" sends no message.
        if(tag.equals(REQUEST_TAG)){
            JsonObject jo = JsonParser.parseString(response).getAsJsonObject();
            int code = jo.get("code").getAsInt();
            if(code!=0){
                if(jo.has("data")){
                    checkJo = JsonParser.parseString(jo.get("data").getAsJsonObject().toString()).getAsJsonObject();
                    if(compareVersion()){
                        // The trailing letter is stripped for display only; checkJo keeps the full
                        // fileVer for sendFirmware.
                        String latestVersion = checkJo.get("fileVer").getAsString();      //最新版本
                        if(CommonUtils.isContainsLetter(latestVersion)){
                            int len = latestVersion.length();
                            latestVersion = latestVersion.substring(0,len-1);
                        }
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = latestVersion;
                        sysHandler.sendMessage(msg);
                    }else {
                        sysHandler.sendEmptyMessage(1);
                    }
                }
            }else {
                Message msg = new Message();
                msg.what = 1;
                sysHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void downloadProgress(String tag,int progress) {
        // Progress is forwarded to the main thread as message 2, with the percentage in arg1.
        if(tag.equals(DOWNLOAD_TAG)){
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = progress;
            sysHandler.sendMessage(msg);
        }
    }

    @Override
    public void downloadSuccess(String tag,String response) {
        if(tag.equals(DOWNLOAD_TAG)){
            // Message 3 makes sendFirmware run on the main thread.
            sysHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage updates views there. Every
     * message first hides the waiting alert, and message -1 reports a failed request.
     */
    Handler sysHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            DialogUtils.getInstance().hideWaitingAlert();
            switch (msg.what){
                case -1:
                    ToastUtils.shortToast(R.string.updateSystemText5);
                    break;
                case 0:         //检查更新有固件可升级
                    String latestVersion = (String) msg.obj;
                    linearLayoutLatestVersion.setVisibility(View.VISIBLE);
                    textViewLatestVersion.setText(latestVersion);
                    break;
                case 1:         //已经是最新
                    updateTips(R.string.updateSystemText6);
                    break;
                case 2:         //下载固件进度
                    updateTips(R.string.updateSystemText9);
                    int progress = msg.arg1;
                    circleProgressUpdate.setProgress(progress);
                    break;
                case 3:         //下载固件成功
                    sendFirmware();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on from resume until the activity is destroyed, which covers long
        // downloads and transfers.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
