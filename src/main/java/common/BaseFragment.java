/*
 * Base for fragments: onCreateView inflates the subclass layout into fragmentView, and
 * onViewCreated then calls initViewAndData. The attaching context is cast to Activity and kept for
 * starting other activities. onDestroy also stops whatever the shared MediaPlayerUtils is playing.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import camera.CameraManager;

import com.calvito.Player;

import listener.CameraInterface;

import utils.LogcatUtils;
import utils.MediaPlayerUtils;

/**
 * Base for fragments. It registers with CameraManager when attached and unregisters when detached,
 * and the camera callbacks are empty so subclasses override only what they need.
 */
public abstract class BaseFragment extends Fragment implements CameraInterface {

    /**
     * Set in onAttach and still null before attach; the cast throws ClassCastException if the
     * context is not an Activity.
     */
    public Activity mActivity;
    /**
     * The same view that onCreateView returns, kept for subclasses to find their views in.
     */
    public View fragmentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = (Activity) context;
        CameraManager.getInstance().registerListener(this);
    }

    @Override
    public void onDetach() {
        CameraManager.getInstance().unRegisterListener(this);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(getLayoutId(), container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after inflation, so fragmentView is ready; it runs again each time the fragment's
        // view is recreated.
        initViewAndData();
    }

    public abstract int getLayoutId();

    public abstract void initViewAndData();

    public void startNewActivity(Class clz) {
        // Delegates with null params, so the intent carries no extras.
        startNewActivity(clz, null);
    }

    //启动一个Activity , 并传一个参数
    public void startNewActivity(Class clz, Bundle params) {
        // mActivity is the context, so this works only while the fragment is attached.
        Intent intent = new Intent(mActivity, clz);
        if (params != null) {
            intent.putExtras(params);
        }
        startActivity(intent);
    }

    //启动一个Activity , 需要有回调
    public void startNewActivityForResult(Class clz, int requestCode) {
        Intent intent = new Intent(mActivity, clz);
        // Calling the fragment's own startActivityForResult sends the result to this fragment's
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void alarmNotice(String did, int alarmType) {
    }

    @Override
    public void updateStatus(String did) {

    }

    @Override
    public void playBackTime(String did, int sec) {

    }

    @Override
    public void decodeStatus(String did, Player.PlayerError error) {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogcatUtils.d("onDestroy:" + this);
        // Stops the shared player, including sounds started elsewhere, such as the alarm sound
        // from BaseActivity.
        MediaPlayerUtils.getInstance().stopPlay();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void transmitCallback(String did, int progress) {

    }

    @Override
    public void sendParamCallback(String did, int cmdType, String param) {

    }
}
