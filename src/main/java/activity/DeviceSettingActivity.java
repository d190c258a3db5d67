/*
 * Builds the device settings menu from two parallel arrays, imageRes and titleRes, and sends each
 * tapped row to its screen with the shared extras bundle plus that row's title id. Reboot and
 * reset ask for confirmation, then send commands 24615 and 24619 to the camera picked by the
 * "index" extra. sendParamCallback closes the screen when the reply's result is 0. Child screens
 * opened with request code 1 that return result code 1 also close this screen.
 */
package activity;

import adapter.NormalAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.NormalBean;

import camera.Camera;
import camera.CameraManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import utils.DialogUtils;
import utils.LogcatUtils;
import utils.ToastUtils;

public class DeviceSettingActivity extends BaseActivity implements NormalAdapter.itemOnclickInterface {
    private Camera settingCamera;
    /**
     * The intent extras are kept for the whole screen. Each click puts a "title" into them before
     * passing them on, so child screens get the camera index plus the clicked title.
     */
    private Bundle bundle;
    private List<NormalBean> normalBeans=new ArrayList<>();
    /**
     * Index-aligned with titleRes, so position i of both arrays describes row i; -1 in both marks
     * the separator rows at positions 2 and 7.
     */
    int[] imageRes = new int[] {R.mipmap.icon_device_information,R.mipmap.icon_user_setting,-1,
            R.mipmap.icon_wifi_setting,R.mipmap.icon_alarm_setting,R.mipmap.icon_tf_setting,
            R.mipmap.icon_time_setting,-1,R.mipmap.icon_other_setting,R.mipmap.icon_update_system,R.mipmap.icon_reboot,R.mipmap.icon_reset};
    /**
     * Each title id is also the switch key in itemOnclick, so a row's action follows its title,
     * not its position.
     */
    int[] titleRes=new int[]{R.string.deviceInformation,R.string.userSetting,-1,R.string.wifiSetting,R.string.alarmSetting,R.string.tfSetting,R.string.timeSetting,-1,R.string.otherSetting,R.string.updateSystem,R.string.reboot,R.string.reset};
    @Override
    public void initViewAndData() {
        HeaderBar headerBar=findViewById(R.id.headerBar_device_setting);
        headerBar.setHeaderTitle(R.string.setting);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {

            }
        });
        bundle=this.getIntent().getExtras();
        if(bundle!=null){
            int index=bundle.getInt("index");
            settingCamera= CameraManager.getInstance().getCameraByIndex(index);
        }
        RecyclerView recyclerView=findViewById(R.id.recycler_device_setting);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadData();
        recyclerView.setAdapter(new NormalAdapter(normalBeans,this));
    }
    void loadData(){
        // Loops over imageRes.length, so titleRes must be at least as long. The -1 entries become
        // rows with empty text, and the -1 image id is passed to the bean as it is.
        for(int i=0;i<imageRes.length;i++){
            NormalBean normalBean=new NormalBean();
            normalBean.setImageResource(imageRes[i]);
            if(titleRes[i]==-1)
                normalBean.setTextMain("");
            else
                normalBean.setTextMain(getResources().getString(titleRes[i]));
            // Every row, separators included, is marked to show an arrow.
            normalBean.setShowArrow(true);
            normalBeans.add(normalBean);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setting;
    }

    @Override
    public void itemOnclick(int position) {
        // The title is stored in the shared bundle before dispatch, and DeviceInfoActivity uses it
        // as its header title.
        bundle.putInt("title",titleRes[position]);
        // Separator rows have title -1, which matches no case, so tapping them only stores the
        // title.
        switch (titleRes[position]){
            case R.string.deviceInformation: startNewActivity(DeviceInfoActivity.class,bundle);break;
            case R.string.userSetting:
                // With request code 1, a returned result code of 1 makes onActivityResult close
                // this screen too.
                startNewActivityForResult(UserSettingActivity.class,1,bundle);
                break;
            case R.string.updateSystem:startNewActivityForResult(UpdateSystemActivity.class,1,bundle);break;
            case R.string.wifiSetting:startNewActivityForResult(WifiSettingActivity.class,1,bundle);break;
            case R.string.alarmSetting:startNewActivity(AlarmSettingActivity.class,bundle);break;
            case R.string.tfSetting:startNewActivity(TfCardSettingActivity.class,bundle);break;
            case R.string.timeSetting:startNewActivity(TimeSettingActivity.class,bundle);break;
            case R.string.otherSetting:startNewActivityForResult(OtherSettingActivity.class,1,bundle);break;
            case R.string.reboot://重启设备
                // The command is sent only after the user confirms, and its parameter is null.
                DialogUtils.getInstance().showNormalAlert(this, null, getString(R.string.settingText1), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        sendParam(settingCamera,24615,null);
                    }
                });
                break;
            case R.string.reset://恢复出厂设置
                DialogUtils.getInstance().showNormalAlert(this, null, getString(R.string.settingText2), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        sendParam(settingCamera,24619,null);
                    }
                });
                break;
        }
    }
    @Override
    public void sendParamCallback(String uuid, int cmdId, String result) {
        // Only this camera's replies to the reboot or reset commands are handled. A result of 0
        // gives a success toast and closes the screen, any other value gives a failure toast, and
        // a reply with no result key only hides the waiting alert.
        if(uuid.equals(this.settingCamera.getCamBean().getDeviceID())) {
            if(cmdId==24615||cmdId==24619){
                DialogUtils.getInstance().hideWaitingAlert();
                JsonObject jsonObject= JsonParser.parseString(result).getAsJsonObject();
                if(jsonObject.has("result")) {
                    int res=jsonObject.get("result").getAsInt();
                    if(res==0){
                        ToastUtils.longToast(R.string.setUpSuccessfully);
                        finish();
                    }else
                        ToastUtils.shortToast(R.string.setUpFailed);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogcatUtils.d("requestCode:"+requestCode+" resultCode:"+resultCode);
        // Both codes must be 1; any other pair leaves the screen open.
        if(requestCode==1&&resultCode==1){
            //结束当前界面
            finish();
        }
    }
}
