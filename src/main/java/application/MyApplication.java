/*
 * Starts the app's process-wide services and tracks whether any activity is on screen. onCreate
 * loads a push key from assets, installs the crash handler, requests a push token, initialises
 * LitePal, toasts and the camera manager, starts network detection on a new thread, registers
 * lifecycle callbacks and applies the app language. The callbacks count started activities; when
 * the count drops to zero all cameras stop and listeners get enterBg, and the next start after
 * that restarts cameras and calls enterAPP. The language is applied again on each configuration
 * change.
 */
package application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import camera.CameraManager;

import common.CrashHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import utils.CommonUtils;
import utils.LogcatUtils;
import utils.PushUtils;
import utils.ToastUtils;

public class MyApplication extends Application {

    /**
     * Set true only by enterBackground and false only by enterApp; read in onActivityStarted.
     */
    boolean isBackground;
    private int startedActivityCount;
    /**
     * Assigned from getApplicationContext near the end of onCreate; getContext returns null before
     * then.
     */
    private static Context context;

    public interface ApplicationListener{ //因为需要进入与退出所以做个接口回掉
        void enterAPP();
        void enterBg();
    }

    /**
     * Notified in registration order on each foreground and background change; registerListener
     * and unRegisterListener synchronize on this list.
     */
    final List<ApplicationListener> listenersList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Reads the whole asset file into PushUtils.PUSH_KEY; the log records only whether it
            // loaded, not its content. If the file cannot be opened, the IOException is printed
            // and startup continues with PUSH_KEY unchanged.
            PushUtils.PUSH_KEY = (CommonUtils.getString(getAssets().open("test.txt")));
            LogcatUtils.d("test:" + (PushUtils.PUSH_KEY != null ? "loaded" : "null"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        //异常捕获器，程序运行出现异常会到这里捕获
        CrashHandler.getInstance().init(this);

        PushUtils.getPushUtils().getPushToken(this);

        //数据库初始化
        LitePal.initialize(this);
        ToastUtils.initToast(this);

        //初始化库
        CameraManager.getInstance().initLib();
        //获取所有摄像机
        CameraManager.getInstance().getAllCamera();
        //设置context上下文
        CameraManager.getInstance().setContext(this);

        //开启探测线程，检测网络情况
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread, so onCreate returns without waiting for network
                // detection.
                CameraManager.getInstance().networkDetect();
            }
        }).start();

        //检测后台运行
        backgroundCallback();

        context = getApplicationContext();

        //设置多语言
        CommonUtils.setAppLanguage(this);
    }

    private void backgroundCallback() {
        //监听生命周期的变化
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // startedActivityCount is the number of started activities minus stopped ones.
                // isBackground starts false, so the first launch never calls enterApp; only a
                // start after enterBackground does.
                startedActivityCount++;

                //进入前台
                if (isBackground){
                    //从后台回到前台
                    enterApp(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When moving from activity A to B, B starts (count 2) before A stops (count 1),
                // so switching screens never reaches zero; only leaving every activity does.
                startedActivityCount--;

                //进入后台
                if (startedActivityCount == 0){
                    //从前台回到后台
                    enterBackground(activity);
                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void enterApp(Activity activity) {
        LogcatUtils.d("进入APP");

        isBackground = false;
        //开启所有摄像机
        CameraManager.getInstance().startAllCamera();
        // Cameras are started before listeners hear enterAPP, so listeners can rely on them
        // already running.
        for (ApplicationListener listener : listenersList) {
            listener.enterAPP();
        }
    }

    private void enterBackground(Activity activity) {
        LogcatUtils.d("进入后台");

        isBackground = true;
        //停止所有摄像机
        CameraManager.getInstance().stopAllCamera();
        // Cameras are stopped before listeners hear enterBg.
        for (ApplicationListener listener : listenersList) {
            listener.enterBg();
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 配置变化时重新设置多语言
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keeps the app's chosen language in effect after the system configuration, such as its
        // locale, changes.
        CommonUtils.setAppLanguage(this);
    }

    public void registerListener(ApplicationListener listener) {
        synchronized (listenersList) {
            listenersList.add(listener);
        }
    }

    public void unRegisterListener(ApplicationListener listener) {
        synchronized (listenersList) {
            listenersList.remove(listener);
        }
    }
}
