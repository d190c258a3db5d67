/*
 * Shows a camera's basic information. On start and on each pull-to-refresh, it sends two parameter
 * requests, 24577 and 24838, and fills the text rows as replies arrive through sendParamCallback.
 * processData parses each reply as a JSON object and sets only the rows whose keys are present, so
 * a missing field leaves that row's earlier text. The camera comes from CameraManager by the
 * "index" extra, and the header title from the "title" extra. Tapping the firmware row three times
 * reveals the running-time row.
 */
package activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import camera.Camera;
import camera.CameraManager;
import camera.CameraParam;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import utils.DialogUtils;

public class DeviceInfoActivity extends BaseActivity {
    //设备基本信息
    private Camera infoCam;
    /**
     * Counts taps on the firmware row; only the third tap changes visibility, and later taps do
     * nothing more.
     */
    private int clickCount;

    @Override
    public void initViewAndData() {
        HeaderBar headerBar=findViewById(R.id.headerBar_device_info);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {

            }
        });
        Bundle bundle=this.getIntent().getExtras();
        if(bundle!=null){
            int index=bundle.getInt("index");
            // The "title" extra is a string resource id, which DeviceSettingActivity puts into the
            // bundle before opening this screen.
            headerBar.setHeaderTitle(bundle.getInt("title"));
            infoCam= CameraManager.getInstance().getCameraByIndex(index);
        }
        SwipeRefreshLayout swipeRefreshLayout=findViewById(R.id.id_swipeRefreshLayout_info);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner stops after a fixed 1000 ms, not when the replies arrive, so
                // it can vanish before or after the rows update.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },1000);
                getInfoParam();
            }
        });
        clickCount=0;
        findViewById(R.id.id_linearLayout_info_device_firmware).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCount++;
                // Because the check uses == 3, the row is shown once; clickCount is reset only
                // when initViewAndData runs.
                if(clickCount==3)
                    findViewById(R.id.id_linearLayout_info_device_running_time).setVisibility(View.VISIBLE);
            }
        });
        getInfoParam();
    }
    /**
     * Each reply is routed by its command id, so processData does not depend on which request
     * answers first.
     */
    void getInfoParam(){
        getParam(infoCam, 24577);
        getParam(infoCam, 24838);
    }
    void processData(int cmd,String data){
        // Each reply string must be a JSON object; a reply that is not one makes getAsJsonObject
        // fail.
        JsonObject jsonObject= JsonParser.parseString(data).getAsJsonObject();
        if(cmd==24577){
            if(jsonObject.has("sys_ver"))
                ((TextView)findViewById(R.id.textView_info1)).setText(jsonObject.get("sys_ver").getAsString());//固件版本
            if(jsonObject.has("alias"))
                ((TextView)findViewById(R.id.textView_info2)).setText(jsonObject.get("alias").getAsString());//设备名
            if(jsonObject.has("deviceid"))
                ((TextView)findViewById(R.id.textView_info3)).setText(jsonObject.get("deviceid").getAsString());//设备ID
            if(jsonObject.has("mac"))
                ((TextView)findViewById(R.id.textView_info4)).setText(jsonObject.get("mac").getAsString());//MAC地址
            if(jsonObject.has("wifimac"))
                ((TextView)findViewById(R.id.textView_info5)).setText(jsonObject.get("wifimac").getAsString());//WIFI_MAC
            // For the 4G camera type, the Wi-Fi status row is hidden whatever Wi-Fi fields the
            // reply holds.
            if(infoCam.getCamBean().getDeviceType()==CameraParam.CameraType.WHBCameraType4G)
                findViewById(R.id.id_linearLayout_info_wifi_status).setVisibility(View.GONE);
            else{
                if(jsonObject.has("externwifi")) {
                    StringBuilder builder;
                    // The status is built from two flags. externwifi 0 gives the not-connected
                    // text and any other value the connected text; linked_internet then appends
                    // "(N)" for 0 or "(Y)" otherwise, so externwifi 1 with linked_internet 0 gives
                    // the connected text followed by "(N)".
                    if(jsonObject.get("externwifi").getAsInt()==0)
                        builder=new StringBuilder(getResources().getString(R.string.notConnected));
                    else
                        builder=new StringBuilder(getResources().getString(R.string.connected));
                    if(jsonObject.has("linked_internet")) {
                        if (jsonObject.get("linked_internet").getAsInt() == 0)
                            builder.append("(N)");
                        else
                            builder.append("(Y)");
                    }
                    ((TextView) findViewById(R.id.textView_info6)).setText(builder.toString());//WIFI连接状态
                }
            }
        }
        // Command 24838 carries ipc_run_time, shown in the row that the firmware-row taps reveal.
        if(cmd==24838){
            if(jsonObject.has("ipc_run_time"))
                ((TextView)findViewById(R.id.textView_info7)).setText(jsonObject.get("ipc_run_time").getAsString());
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_info;
    }

    @Override
    public void sendParamCallback(String uuid, int cmdId, String result) {
        // Replies from other cameras are filtered out by device id, so the waiting alert is hidden
        // only for this camera's replies.
        if(uuid.equals(infoCam.getCamBean().getDeviceID()))
        {
            DialogUtils.getInstance().hideWaitingAlert();
            processData(cmdId,result);
        }
    }
}
