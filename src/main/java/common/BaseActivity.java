/*
 * Base class for the app's activities. onCreate styles the window and status bar, sets the
 * subclass layout, locks portrait, applies the app language, calls initViewAndData and then
 * registers the activity with the CameraManager singleton; onDestroy undoes the registration. The
 * camera and HTTP callbacks are empty except alarmNotice, which vibrates, plays a sound and pops
 * up a notification unless the "alarm_toast" preference is off or the camera is playing. Clicking
 * that popup sends the three finish broadcasts and then opens PlayActivity, so a subclass that
 * called registerFinishReceiver with one of those actions closes before the new screen starts.
 */
package common;

import activity.PlayActivity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import camera.Camera;
import camera.CameraManager;

import com.calvito.Player;
import com.selmelin.MrCam.R;

import cpf.defnotification.DefNotification;

import listener.CameraInterface;
import listener.HttpListener;

import utils.CommonUtils;
import utils.DialogUtils;
import utils.LogcatUtils;
import utils.MediaPlayerUtils;
import utils.SPUtils;

public abstract class BaseActivity extends AppCompatActivity implements CameraInterface, HttpListener {

    /**
     * Actions for the finish broadcasts; sendFinishActivityBroadcast sends all three, and
     * FinishActivityBroadcast finishes the activity on any of them.
     */
    public final static String RECEIVER_ACTION_FINISH_PLAY = "action_play";
    public final static String RECEIVER_ACTION_FINISH_REMOTE = "action_remote";
    public final static String RECEIVER_ACTION_FINISH_LOCAL = "action_local";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Translucent status must be cleared and system bar background drawing enabled, or
        // setStatusBarColor below has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //允许绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(getColor(R.color.colorBackground));
        //浅色状态栏（深色图标），内容延伸到状态栏下
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // The layout id comes from the subclass and is set before initViewAndData, so the views
        // exist when the subclass looks them up.
        setContentView(getLayoutId());

        // The decor view gets the same color as the status bar, so the area behind the status bar
        // matches the content background.
        window.getDecorView().setBackgroundColor(getColor(R.color.colorBackground));
        //锁定为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        CommonUtils.setAppLanguage(this);
        initViewAndData();
        // Registration comes last, so camera callbacks reach this activity only after
        // initViewAndData has run; onDestroy unregisters it.
        CameraManager.getInstance().registerListener(this);
    }

      protected abstract int getLayoutId();


    //启动一个Activity
    protected void startNewActivity(Class clz) {
        Intent intent = new Intent(this, clz);
        startActivity(intent);
    }

    //启动一个Activity , 并传一个参数
    public void startNewActivity(Class clz, Bundle params) {
        // A null params leaves the intent with no extras.
        Intent intent = new Intent(this, clz);
        if (params != null) {
            intent.putExtras(params);
        }
        startActivity(intent);
    }

    //启动一个Activity , 需要有回调
    public void startNewActivityForResult(Class clz, int requestCode) {
        Intent intent = new Intent(this, clz);
        startActivityForResult(intent, requestCode);
    }

    //启动一个Activity , 需要有回调 , 并传一个参数
    public void startNewActivityForResult(Class clz, int requestCode, Bundle params) {
        // The result comes back through onActivityResult with the same requestCode.
        Intent intent = new Intent(this, clz);
        if (params != null) {
            intent.putExtras(params);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //切换应用程序语言
        CommonUtils.setAppLanguage(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogcatUtils.d(this + " onDestroy");
        // Paired with the registration in onCreate; without it the manager would keep calling a
        // destroyed activity.
        CameraManager.getInstance().unRegisterListener(this);
        // faBroadcast stays null unless registerFinishReceiver was called, so there is nothing to
        // unregister otherwise.
        if(faBroadcast!=null){
            unregisterReceiver(faBroadcast);
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    public abstract void  initViewAndData();


    //定位权限
    public void locationPermissions(){
        // Nothing is asked when coarse location is already granted; otherwise the whole set is
        // requested in one dialog with request code 1, and Android Q and later also get fine
        // location.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are only logged and grant states are not checked, so code that needs a
        // permission must check it itself.
        switch (requestCode) {
            case 1:
                LogcatUtils.d("定位权限");
                break;
            case 2:
                LogcatUtils.d("相机权限");
                break;
        }

    }

    protected void getParam(Camera camera, int type) {
        // The waiting dialog is not dismissed here; the type is sent with a null value.
        DialogUtils.getInstance().showWaitingAlert(this, R.string.loading);
        camera.sendParam(type, null);
    }

    protected void sendParam(Camera camera, int type, String value) {
        // Same as getParam, but with the setting-up text and the given value.
        DialogUtils.getInstance().showWaitingAlert(this, R.string.settingUp);
        camera.sendParam(type, value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onSuccess(String did, String json) {

    }

    @Override
    public void onFailure(String err) {

    }

    @Override
    public void decodeStatus(String did, Player.PlayerError error) {
    }

    @Override
    public void updateStatus(String did) {

    }

    @Override
    public void playBackTime(String did, int sec) {

    }

    @Override
    public void alarmNotice(String did, int alarmType) {
        // The preference defaults to true, so alerts show unless the user turned them off.
        if (!SPUtils.getSPUtil(this).getBoolean("alarm_toast",true)) {
            return;
        }
        // The index is captured for the click listener, which looks the camera up again at click
        // time.
        int index  = CameraManager.getInstance().getIndexByDid(did);
        Camera camera = CameraManager.getInstance().getCameraByDid(did);
        // No alert for a camera whose isPlaying flag is set.
        if(camera.isPlaying){
            return;
        }
        String type = CommonUtils.getAlarmTypeText(alarmType);

        // Only one alarm popup is kept: an older one is hidden and replaced by the new one.
        if (alarmNotification != null) {
            alarmNotification.hide();
            alarmNotification = null;
        }

        //震动提示
        CommonUtils.vibrate(this);
        //语音提示
        MediaPlayerUtils.getInstance().startPlay(this,R.raw.notice);

        // Example: an alarm for the camera at index 2 shows the popup; a click sends the finish
        // broadcasts and, 500 ms later, opens PlayActivity with "index" = 2.
        alarmNotification = new DefNotification(this)
                .setContentView(R.layout.layout_alarm_notice)
                .setDuration(5000)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Camera camera = CameraManager.getInstance().getCameraByIndex(index);
                        // The camera may be gone by the time of the click, in which case the click
                        // does nothing.
                        if(camera == null)
                        {return;}
                        sendFinishActivityBroadcast();
                        // Starting PlayActivity 500 ms after the broadcasts leaves the receiving
                        // activities time to finish first.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putInt("index", index);
                                startNewActivity(PlayActivity.class, bundle);
                            }
                        }, 500);

                    }
                });
        // Both views come from layout_alarm_notice: the title gets the alarm type text and the
        // message gets the device name.
        TextView textTitle = (TextView) alarmNotification.findViewById(R.id.tv_title);
        TextView textMsg = (TextView) alarmNotification.findViewById(R.id.tv_msg);
        textTitle.setText(type);
        textMsg.setText(camera.getCamBean().getDeviceName());

        alarmNotification.show();
    }



    public void sendFinishActivityBroadcast()
    {
        // The intents name no component, so any registered receiver for the action gets them,
        // including ones in other activities of this app.
        Intent intent = new Intent(BaseActivity.RECEIVER_ACTION_FINISH_PLAY);  //关闭播放页面的广播
        sendBroadcast(intent);
        intent = new Intent(BaseActivity.RECEIVER_ACTION_FINISH_REMOTE); //关闭远程回放页面的广播
        sendBroadcast(intent);
        intent = new Intent(BaseActivity.RECEIVER_ACTION_FINISH_LOCAL); //关闭本地回放页面的广播
        sendBroadcast(intent);
    }

    /**
     * Null until registerFinishReceiver runs; onDestroy checks it.
     */
    private FinishActivityBroadcast faBroadcast;
    private class FinishActivityBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three actions are accepted here, though the filter from registerFinishReceiver
            // lets only one through.
            if(RECEIVER_ACTION_FINISH_PLAY.equals(intent.getAction()) || RECEIVER_ACTION_FINISH_REMOTE.equals(intent.getAction()) || RECEIVER_ACTION_FINISH_LOCAL.equals(intent.getAction()))
            {
                finish();
            }
        }
    }

    /**
     * Registers for one action only, so the activity closes only on that broadcast; onDestroy
     * unregisters the receiver held in faBroadcast.
     */
    public void registerFinishReceiver(String action){
        //“关闭页面”的广播
        faBroadcast = new FinishActivityBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        registerReceiver(faBroadcast,filter);
    }

    /**
     * The currently shown alarm popup, kept so a newer alarm can hide it.
     */
    private DefNotification alarmNotification;



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void transmitCallback(String did, int progress) {

    }
    @Override
    public void downloadProgress(String did, int pos) {

    }

    @Override
    public void downloadSuccess(String did, String filename) {

    }

    @Override
    public void sendParamCallback(String did, int cmdType, String param) {

    }
}
