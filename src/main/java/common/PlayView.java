/*
 * Video window view that inflates layout_play, holds the HGLSurfaceView the assigned Camera
 * renders into, and a loading overlay. Start methods show the surface, ask the camera to open a
 * live stream with the current streamId or a remote playback, and show the overlay; stop methods
 * go through the camera too. A GestureDetector turns single taps into clickInterface.singleClick
 * and, for IPC-type cameras, turns swipes of more than 50 pixels into sendParam commands. setCam
 * must be called before the play methods, which call cam directly.
 */
package common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import camera.Camera;
import camera.CameraParam;

import com.google.gson.JsonObject;
import com.calvito.HGLSurfaceView;
import com.selmelin.MrCam.R;

import utils.LogcatUtils;

/**
 * 播放窗口
 */
public class PlayView extends ConstraintLayout {


    /**
     * Set only by the XML constructor.
     */
    Context context;
    private HGLSurfaceView hglSurfaceView; //播放视图

    /**
     * Shown by every start method and by stopPlay; only hideLoading removes it.
     */
    private ConstraintLayout constraintLoading; //加载风火轮
    private Camera cam;

    /**
     * Passed to openStream; initView sets it to 1 and switchResolution changes it.
     */
    private int streamId;


    /**
     * Optional: taps are ignored while it is null.
     */
    private clickInterface cInterface;

    public void setcInterface(clickInterface cInterface) {
        this.cInterface = cInterface;
    }

    public interface clickInterface {
        void singleClick();
    }

    public PlayView(Context context) {
        super(context);
    }

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCam(Camera cam) {
        this.cam = cam;
    }

    public Camera getCam() {
        return cam;
    }

    void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_play, null);

        addView(view);

        hglSurfaceView = view.findViewById(R.id.hglSurface_play_real);

        // Found through this view's findViewById, which also searches the child tree just added.
        constraintLoading = findViewById(R.id.id_constraintLayout_play_loading);

        this.streamId = 1;

        gestureDetectorListener();
    }

    public void hideLoading() {
        constraintLoading.setVisibility(GONE);
    }

    public void showLoading() {
        constraintLoading.setVisibility(VISIBLE);
    }


    /**
     * 切换分辨率
     *
     * @param streamId
     */
    public void switchResolution(int streamId) {
        // Example: switchResolution(2) closes the current stream, then reopens it with id 2,
        // showing the overlay. The close comes first so the old stream is shut before the new one
        // opens on the same surface.
        this.streamId = streamId;
        stopPlay();
        startPlay();

    }

    public void showSurfaceView() {
        if (hglSurfaceView != null) {
            hglSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    public void hideSurfaceView() {
        if (hglSurfaceView != null) {
            hglSurfaceView.setVisibility(View.GONE);
        }
    }

    /**
     * 开启实时视频
     */
    public void startPlay() {
        showSurfaceView();
        cam.openStream(streamId, hglSurfaceView);
        showLoading();
    }

    /**
     * 停止实时视频
     */
    public void stopPlay() {
        // The surface stays visible, with the loading overlay shown over it.
        cam.closeStream(hglSurfaceView);
        showLoading();
    }

    /**
     * 开启远程回放
     */
    public void startRemotePlay(int time) {
        showSurfaceView();
        cam.openRemoteVideo(time, hglSurfaceView);
        showLoading();
    }

    /**
     * 暂停远程回放
     */
    public void pauseRemotePlay() {
        // Pausing and stopping remote playback leave the overlay and the surface visibility
        // unchanged.
        cam.pauseRemoteVideo(hglSurfaceView);
    }

    /**
     * 停止远程回放
     */
    public void stopRemotePlay() {
        cam.stopRemoteVideo(hglSurfaceView);
    }

    /**
     * 停止远程回放（stopRemoteVideoKeepPlayer）
     */
    public void stopRemotePlayKeepPlayer() {
        // Calls the camera's stopRemoteVideoKeepPlayer instead of stopRemoteVideo; it changes
        // neither the overlay nor the surface visibility.
        cam.stopRemoteVideoKeepPlayer(hglSurfaceView);
    }


    /**
     * 绑定预览控件手势监听
     */

    private GestureDetector gestureDetector;

    void gestureDetectorListener() {
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is needed, or GestureDetector reports no tap or fling
                // for the gesture.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (cInterface != null) {
                    cInterface.singleClick();
                }
                // The return value reaches onTouchEvent through the detector.
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                   // Cameras of any type other than WHBCameraTypeIPC ignore swipes and the fling
                   // is not consumed. With no camera set, the checks below still run but send
                   // nothing.
                   if (cam != null && cam.getCamBean().getDeviceType()!=CameraParam.CameraType.WHBCameraTypeIPC) {
                        return false;
                    }

                // Horizontal swipes are checked before vertical ones, so a diagonal swipe counts
                // as horizontal. Example: from (300,100) to (200,20), dx is 100, which is over 50,
                // so this is a left swipe with command "6".
                if (e1.getX() - e2.getX() > 50) {
                    LogcatUtils.d("向左滑...");
                    if (cam != null) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("onestep", "1");
                        jsonObject.addProperty("command", "6");
                        // Every direction sends param type 24601 with the JSON
                        // {"onestep":"1","command":…}; only the command value differs.
                        cam.sendParam(24601, jsonObject.toString());
                    }

                    return true;
                }

                // Right swipe, command "4".
                if (e2.getX() - e1.getX() > 50) {
                    LogcatUtils.d("向右滑...");
                    if (cam != null) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("onestep", "1");
                        jsonObject.addProperty("command", "4");
                        cam.sendParam(24601, jsonObject.toString());
                    }

                    return true;
                }

                // Upward swipe (start point lower on screen), command "2".
                if (e1.getY() - e2.getY() > 50) {
                    LogcatUtils.d("向上滑...");
                    if (cam != null) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("onestep", "1");
                        jsonObject.addProperty("command", "2");
                        cam.sendParam(24601, jsonObject.toString());
                    }

                    return true;
                }

                // Downward swipe, command "0".
                if (e2.getY() - e1.getY() > 50) {
                    LogcatUtils.d("向下滑...");
                    if (cam != null) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("onestep", "1");
                        jsonObject.addProperty("command", "0");
                        cam.sendParam(24601, jsonObject.toString());
                    }

                    return true;
                }

                // A fling that moves 50 pixels or less on both axes is not consumed.
                return false;
            }

        });


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes through the detector, and its result decides whether this view consumes
        // the event.
        return gestureDetector.onTouchEvent(event);
    }
}
