/*
 * Shows live video from one camera, or from up to four at once, and turns toolbar taps into
 * commands on the selected Camera: sound, talk, snapshot, local recording, resolution, infrared,
 * mirroring and the eye toggle. initViewAndData binds the views, takes the camera at the index in
 * the launch extras, starts the first view 100 ms later and asks the device for its settings. The
 * replies come back through sendParamCallback and set the flip and eye state that later taps read.
 * Device status and decode events from the application listener restart or stop the views and hide
 * their loading hint. Picking a camera in the side list goes through itemOnClick and switchPlay,
 * and rotation re-lays the screen through updateScreenUI, with isLandscape, isFourPic and
 * playCamera read across the handlers.
 */
package activity;

import adapter.PlayListAdapter;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import application.MyApplication;

import bean.MessageBean;

import camera.Camera;
import camera.CameraManager;
import camera.CameraParam;
import camera.DeviceAPI;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvito.Player;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;
import common.PlayView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import utils.CommonUtils;
import utils.DialogUtils;
import utils.LogcatUtils;
import utils.MediaPlayerUtils;
import utils.ToastUtils;

public class PlayActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener,
        PlayListAdapter.playListItemInterface, MyApplication.ApplicationListener {
    /**
     * The camera shown in playView1 and the target of the toolbar commands; it is set from the
     * launch extras and replaced by switchPlay in single-view mode.
     */
    private Camera playCamera;

    // 竖屏
    private HeaderBar headerBar;
    // 横屏
    private ConstraintLayout layoutRoot;
    /**
     * Moved by the landscape constraint set to fill the root; its portrait placement comes back
     * from verticalCSet.
     */
    private LinearLayout linearLayoutPlay;
    private ConstraintLayout constraintLayoutPlay;
    /**
     * Toolbar pinned to the bottom of constraintLayoutPlay, 11% of the parent's height in portrait
     * and 8% in landscape; in landscape a single tap on playView1 hides or shows it.
     */
    private LinearLayout linearLayoutTool;

    /**
     * Only playView1 plays in single mode; playView2 to playView4 are shown and filled only while
     * isFourPic is true.
     */
    private PlayView playView1, playView2, playView3, playView4;

    /* 是否横屏 */
    private boolean isLandscape;
    /* 是否隐藏列表 */
    private boolean isListHide;
    /* 横屏界面 */
    private ImageView imageBack;// 返回
    private ImageView imageToolSound;// 声音开关
    private ImageView imageToolPhoto;// 拍照
    private ImageView imageToolVideo;// 录像
    private ImageView imageToolResolution;// 分辨率
    private ImageView imageToolMirrorLR;// 左右翻转
    private ImageView imageToolMirrorUD;// 上下翻转
    private ImageView imageToolFourPic;// 四画面
    private ImageView imageToolScreen;// 横竖屏切换
    private TextView textVideoTiming;
    /**
     * Non-null exactly while the recording timer runs; startTiming and stopTiming use it as their
     * guard.
     */
    private Timer timer;
    /**
     * Counts up by one each second from 0 while recording; it is reset only when a new timer
     * starts.
     */
    private int recordSeconds;
    private ImageView imagePushPull;
    private ImageView imageVIntercom;// 语音对讲
    private ImageView imageHIntercom;// 语音对讲
    private RecyclerView recyclerList;
    private PlayListAdapter pListAdapter;
    private ImageView imageEye;

    /**
     * videoFileName, videoSaveTime and recordFilePath are set when recording starts and read when
     * it stops, to check the file and build the saved message.
     */
    private String videoFileName;
    private String videoSaveTime;
    private String recordFilePath;

    /* 是否是四画面 */
    private boolean isFourPic;
    /**
     * Fixed order playView1 to playView4; the four-view loops in onDestroy, decodeStatus,
     * updateStatus and enterBg walk it in this order.
     */
    private List<PlayView> playViewList = new ArrayList<>();

    /**
     * Only sendParamCallback writes it, from the device's reply, so the mirror buttons compute the
     * next mode from the last reported value, not from their own taps.
     */
    private int flip;// 0 上下左右都没翻转 1 上下翻转 2 左右翻转 3 上下左右都翻转
    // 摄像机竖屏布局
    private ConstraintSet verticalCSet;

    /**
     * Last linda_is_sleeping value reported by the device; 0 shows the open icon and makes the eye
     * button send command 2, any other value sends 0.
     */
    private int eye;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play;
    }

    /**
     * Binds views and listeners, picks the camera from the index in the launch extras, starts
     * playback and requests the device settings; the steps after the extras use playCamera as set
     * there.
     */
    @Override
    public void initViewAndData() {
        // 1、语言设置
        CommonUtils.setAppLanguage(this);
        // 2、APP前后台监听
        ((MyApplication) this.getApplication()).registerListener(this);

        headerBar = this.findViewById(R.id.headerBar_play);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                back();
            }

            @Override
            public void rightBtnOnClick(View view) {

            }
        });
        // 获取传递过来的Camera
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The same index space is used by itemOnClick, which passes list positions to
            // getCameraByIndex.
            int index = bundle.getInt("index");
            playCamera = CameraManager.getInstance().getCameraByIndex(index);
            headerBar.setHeaderTitle(playCamera.getCamBean().getDeviceName());
        }

        playView1 = this.findViewById(R.id.playView_1);
        playView2 = this.findViewById(R.id.playView_2);
        playView3 = this.findViewById(R.id.playView_3);
        playView4 = this.findViewById(R.id.playView_4);

        playView1.setcInterface(new PlayView.clickInterface() {
            @Override
            public void singleClick() {
                // 单击可以隐藏或者显示工具栏
                if (isLandscape) {
                    // The tap is ignored in portrait; in landscape the back arrow and the toolbar
                    // are shown or hidden together.
                    if (linearLayoutTool.getVisibility() == View.GONE) {
                        imageBack.setVisibility(View.VISIBLE);
                        linearLayoutTool.setVisibility(View.VISIBLE);
                    } else {
                        imageBack.setVisibility(View.GONE);
                        linearLayoutTool.setVisibility(View.GONE);
                    }
                }
            }
        });

        playViewList.add(playView1);
        playViewList.add(playView2);
        playViewList.add(playView3);
        playViewList.add(playView4);

        // 延迟开始播放
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Playback starts 100 ms after setup, posted on a Handler of the main thread,
                // instead of inside this method.
                playView1.setCam(playCamera);
                playView1.startPlay();
            }
        }, 100);


        layoutRoot = findViewById(R.id.id_constraintLayout_play_root);
        linearLayoutPlay = findViewById(R.id.id_linearLayout_play_real);
        constraintLayoutPlay = findViewById(R.id.id_constraintLayout_play_real);
        linearLayoutTool = findViewById(R.id.id_linearLayout_play_real_tool);

        imageBack = findViewById(R.id.imageView_play_back);
        imageToolSound = findViewById(R.id.imageView_play_tool_sound);
        imageToolPhoto = findViewById(R.id.imageView_play_tool_take_photo);
        imageToolVideo = findViewById(R.id.imageView_play_tool_video);
        imageToolResolution = findViewById(R.id.imageView_play_tool_resolution);
        ImageView imageToolInfrared = findViewById(R.id.imageView_play_tool_infrared);
        imageToolMirrorLR = findViewById(R.id.imageView_play_tool_mirror_lr);
        imageToolMirrorUD = findViewById(R.id.imageView_play_tool_mirror_ud);
        imageToolFourPic = findViewById(R.id.imageView_play_tool_four_pictures);
        imageToolScreen = findViewById(R.id.imageView_play_tool_screen);
        textVideoTiming = findViewById(R.id.textView_video_timing);
        imageEye = this.findViewById(R.id.imageView_play_eye);
        // The eye button stays hidden unless the device type is WHBCameraTypeYT10; switchPlay
        // repeats this check when the camera changes.
        if(playCamera.getCamBean().getDeviceType() == CameraParam.CameraType.WHBCameraTypeYT10){
            imageEye.setVisibility(View.VISIBLE);
        }
        imagePushPull = this.findViewById(R.id.imageView_play_push_pull);
        recyclerList = this.findViewById(R.id.recyclerView_play_device_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerList.setLayoutManager(layoutManager);
        // The side list is built on the CameraManager list, and its taps come back through
        // itemOnClick.
        pListAdapter = new PlayListAdapter(CameraManager.getInstance().getArrayList(), this);
        recyclerList.setAdapter(pListAdapter);

        imageBack.setOnClickListener(this);
        imageToolSound.setOnClickListener(this);
        imageToolPhoto.setOnClickListener(this);
        imageToolVideo.setOnClickListener(this);
        imageToolResolution.setOnClickListener(this);
        imageToolInfrared.setOnClickListener(this);
        imageToolMirrorLR.setOnClickListener(this);
        imageToolMirrorUD.setOnClickListener(this);
        imageToolFourPic.setOnClickListener(this);
        imageToolScreen.setOnClickListener(this);
        imagePushPull.setOnClickListener(this);
        imageEye.setOnClickListener(this);

        imageVIntercom = this.findViewById(R.id.imageView_play_vertical_intercom);
        imageHIntercom = this.findViewById(R.id.imageView_play_horizontal_intercom);
        imageVIntercom.setOnClickListener(this);
        imageHIntercom.setOnClickListener(this);
        this.findViewById(R.id.imageView_play_vertical_photo).setOnClickListener(this);
        this.findViewById(R.id.imageView_play_vertical_video).setOnClickListener(this);

        // 不支持该功能时隐藏声音开关和竖屏对讲
        if(playCamera.fn_custom7 == 1){
            imageToolSound.setVisibility(View.GONE);
            imageVIntercom.setVisibility(View.GONE);
        }

        verticalCSet = new ConstraintSet();
        // Captures the root's constraints as inflated, so updateScreenUI can put them back after
        // the landscape set has rewired linearLayoutPlay.
        verticalCSet.clone(layoutRoot);

        // The replies to these queries set flip and eye in sendParamCallback.
        getPlayParam();
        registerFinishReceiver(RECEIVER_ACTION_FINISH_PLAY);
    }

    /**
     * Sends two queries with no payload; the answers arrive in sendParamCallback, the 24579 reply
     * read for flip and the 24577 reply for linda_is_sleeping. Called at start, after a mirror
     * change, after the eye toggle and when switchPlay changes camera.
     */
    void getPlayParam() {
        playCamera.sendParam(24579, null);
        playCamera.sendParam(24577, null);
    }

    /* 刷新显示 */
    void updateScreenUI(int orientation) {
        // 屏幕的宽度/高度
        DisplayMetrics metrics = new DisplayMetrics();
        // Portrait reapplies the saved verticalCSet and gives the toolbar 11% height; landscape
        // goes full screen, pins linearLayoutPlay to all four sides with the screen's
        // width-to-height ratio and gives the toolbar 8%.
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏的显示：
            // 1、显示状态栏
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 2、显示头部
            headerBar.setVisibility(View.VISIBLE);
            // 3、竖屏布局
            verticalCSet.applyTo(layoutRoot);
            // Built fresh from constraintLayoutPlay each time, so only the toolbar's edges and
            // percent height change.
            ConstraintSet toolCSet = new ConstraintSet();
            toolCSet.clone(constraintLayoutPlay);
            toolCSet.connect(linearLayoutTool.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            toolCSet.connect(linearLayoutTool.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            toolCSet.connect(linearLayoutTool.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            toolCSet.constrainPercentHeight(linearLayoutTool.getId(), 0.11f);
            toolCSet.applyTo(constraintLayoutPlay);
            // 4、隐藏返回键,隐藏四画面按钮
            imageBack.setVisibility(View.GONE);
            // Snapshot, record, four-view, list-toggle and landscape intercom controls are
            // landscape only; portrait uses its own photo and video buttons.
            imageToolPhoto.setVisibility(View.GONE);
            imageToolVideo.setVisibility(View.GONE);
            imageToolFourPic.setVisibility(View.GONE);
            imagePushPull.setVisibility(View.GONE);
            recyclerList.setVisibility(View.GONE);
            imageHIntercom.setVisibility(View.GONE);

            // isLandscape decides whether openSound, closeSound and openTalk touch the landscape
            // intercom button, and whether a tap on playView1 toggles the toolbar.
            isLandscape = false;
        } else {
            // 横屏的显示
            // 1、隐藏状态栏
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 2、隐藏头部
            headerBar.setVisibility(View.GONE);
            // 3、横屏布局
            ConstraintSet landscapeCSet = new ConstraintSet();
            landscapeCSet.clone(layoutRoot);

            landscapeCSet.connect(linearLayoutPlay.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            landscapeCSet.connect(linearLayoutPlay.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            landscapeCSet.connect(linearLayoutPlay.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            landscapeCSet.connect(linearLayoutPlay.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            // The h prefix makes the height the side derived from the ratio; on a 2400 by 1080
            // screen the ratio is h,2400:1080, so the play area takes the screen's own shape.
            landscapeCSet.setDimensionRatio(linearLayoutPlay.getId(), "h," + screenWidth + ":" + screenHeight);
            landscapeCSet.applyTo(layoutRoot);

            ConstraintSet toolCSet = new ConstraintSet();
            toolCSet.clone(constraintLayoutPlay);
            toolCSet.connect(linearLayoutTool.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            toolCSet.connect(linearLayoutTool.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            toolCSet.connect(linearLayoutTool.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            toolCSet.constrainPercentHeight(linearLayoutTool.getId(), 0.08f);
            toolCSet.applyTo(constraintLayoutPlay);

            // 4、显示返回键,显示四画面按钮
            imageBack.setVisibility(View.VISIBLE);
            imageToolPhoto.setVisibility(View.VISIBLE);
            imageToolVideo.setVisibility(View.VISIBLE);
            imageToolFourPic.setVisibility(View.VISIBLE);
            imagePushPull.setVisibility(View.VISIBLE);
            // isListHide keeps the list's pushed-away state across rotations, since portrait
            // always hides the list.
            if (isListHide) {
                recyclerList.setVisibility(View.GONE);
            } else {
                recyclerList.setVisibility(View.VISIBLE);
            }


            isLandscape = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Sound, snapshot, record, resolution, infrared, mirror and rotation each return early in
        // four-view mode, so they act only on the single view; intercom, list toggle and eye do
        // not check it.
        switch (v.getId()) {
            case R.id.imageView_play_back:// 返回键
                back();
                break;

            case R.id.imageView_play_vertical_intercom:// 竖屏对讲
            case R.id.imageView_play_horizontal_intercom:// 横屏对讲
                // Talk and sound are swapped rather than combined: starting talk first closes
                // sound, and ending talk reopens sound.
                if (playCamera.isTalk) {
                    closeTalk();
                    openSound();
                } else {
                    closeSound();
                    openTalk();
                }
                break;
            case R.id.imageView_play_push_pull:// 推拉
                // The button icon and isListHide follow the list's visibility so updateScreenUI
                // can restore it after a rotation.
                if (recyclerList.getVisibility() == View.VISIBLE) {
                    recyclerList.setVisibility(View.GONE);
                    imagePushPull.setImageResource(R.mipmap.icon_play_pull);
                    isListHide = true;
                } else {
                    recyclerList.setVisibility(View.VISIBLE);
                    imagePushPull.setImageResource(R.mipmap.icon_play_push);
                    isListHide = false;
                }
                break;
            case R.id.imageView_play_tool_sound:// 声音开关
                if (isFourPic) {
                    return;
                }
                if (playCamera.isSound) {
                    closeSound();
                } else {
                    openSound();
                }
                break;

            case R.id.imageView_play_tool_take_photo:// 横屏抓拍
            case R.id.imageView_play_vertical_photo:// 竖屏抓拍
                if (isFourPic) {
                    return;
                }
                // A snapshot is taken only while the camera is connected; otherwise the tap does
                // nothing and no shutter sound plays.
                if (playCamera.status != DeviceAPI.EVENT_CONNECTED) {
                    return;
                }
                // 1、生成文件路径
                String time = CommonUtils.getTimeString("yyyyMMddHHmmss", System.currentTimeMillis());
                // The name is the 14-digit yyyyMMddHHmmss time plus _2.jpg, and only this name,
                // not the full path, is stored in the message.
                String fileName = time + "_2.jpg";

                final String filePath = CommonUtils.getSavePath(this, playCamera.getCamBean().getDeviceID()) + "/" + fileName;
                playCamera.TakePictures(filePath);
                MediaPlayerUtils.getInstance().startPlay(this, R.raw.photoshutter);
                // 3、显示提示消息
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The file is checked 100 ms after TakePictures; the message is added and
                        // the toast shown only if it exists by then, otherwise only a log line is
                        // written.
                        if (new File(filePath).exists()) {
                            LogcatUtils.d("拍照成功");
                            MessageBean mBean = new MessageBean();
                            mBean.setDeviceId(playCamera.getCamBean().getDeviceID());
                            mBean.setDeviceName(playCamera.getCamBean().getDeviceName());
                            mBean.setFilePath(fileName);
                            mBean.setMsgType(DeviceAPI.MessageType.WHBMessageTypePhotograph);
                            String saveTime = CommonUtils.getTimeString("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
                            mBean.setSaveTime(saveTime);
                            // setDateTime gets the yyyy-MM-dd half of the save time, split at the
                            // space.
                            mBean.setDateTime(saveTime.split("[ ]")[0]);
                            CameraManager.getInstance().addMessage(mBean);
                            ToastUtils.longToast(R.string.playText8);
                        } else {
                            LogcatUtils.d("拍照失败");
                        }
                    }
                }, 100);

                break;
            case R.id.imageView_play_tool_video:// 横屏录像
            case R.id.imageView_play_vertical_video:// 竖屏录像
                if (isFourPic) {
                    return;
                }
                // 本地录像
                localRecord();
                break;

            case R.id.imageView_play_tool_resolution:// 清晰度
                // Changing resolution restarts playView1, so it is refused with a toast while
                // recording.
                if (playCamera.isRecording) {
                    ToastUtils.shortToast(R.string.playText7);
                    return;
                }
                if (isFourPic) {
                    return;
                }
                int[] res = new int[]{R.mipmap.icon_play_tool_resolution_hd, R.mipmap.icon_play_tool_resolution_sd};
                DialogUtils.getInstance().showOptionDialog(PlayActivity.this, getString(R.string.playText1), new String[]{getString(R.string.playText2),
                        getString(R.string.playText3)}, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        // Stopping, switching and restarting playView1 applies the choice;
                        // position 0, the playText2 option, picks the hd icon and position 1 the
                        // sd icon from res.
                        playView1.stopPlay();
                        playView1.switchResolution(position);
                        playView1.startPlay();
                        imageToolResolution.setImageResource(res[position]);
                    }
                });
                break;
            case R.id.imageView_play_tool_infrared:// 红外
                if (isFourPic) {
                    return;
                }
                DialogUtils.getInstance().showOptionDialog(this, getString(R.string.playText4), new String[]{getString(R.string.playText5), getString(R.string.playText6)}, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        JsonObject jsonObject = new JsonObject();
                        // Param 14 is sent with value 1 for the first option and 0 for the second,
                        // through command 24594, the same command the mirror buttons use.
                        jsonObject.addProperty("param", 14);
                        if (position == 0) {
                            jsonObject.addProperty("value", 1);
                        } else {
                            jsonObject.addProperty("value", 0);
                        }
                        playCamera.sendParam(24594, jsonObject.toString());
                    }
                });
                break;
            case R.id.imageView_play_tool_mirror_lr:// 左右翻转
                if (isFourPic) {
                    return;
                }
                JsonObject jsonObjectLR = new JsonObject();
                jsonObjectLR.addProperty("param", 5);
                // Toggling left-right flips the 2 bit of the mode: 0 becomes 2, 1 becomes 3, 2
                // becomes 0 and 3 becomes 1. A flip outside 0 to 3 adds no value to the JSON.
                switch (flip) {
                    case 0:
                        jsonObjectLR.addProperty("value", 2);
                        break;
                    case 1:
                        jsonObjectLR.addProperty("value", 3);
                        break;
                    case 2:
                        jsonObjectLR.addProperty("value", 0);
                        break;
                    case 3:
                        jsonObjectLR.addProperty("value", 1);
                        break;
                }
                playCamera.sendParam(24594, jsonObjectLR.toString());
                // The settings are re-queried after 1000 ms so sendParamCallback updates flip and
                // the mirror icons from what the device reports.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPlayParam();
                    }
                }, 1000);
                break;
            case R.id.imageView_play_tool_mirror_ud:// 上下翻转
                if (isFourPic) {
                    return;
                }
                JsonObject jsonObjectUD = new JsonObject();
                jsonObjectUD.addProperty("param", 5);
                // Toggling up-down flips the 1 bit: 0 to 1, 1 to 0, 2 to 3 and 3 to 2; with
                // left-right already on (2) the result is 3, both.
                switch (flip) {
                    case 0:
                        jsonObjectUD.addProperty("value", 1);
                        break;
                    case 1:
                        jsonObjectUD.addProperty("value", 0);
                        break;
                    case 2:
                        jsonObjectUD.addProperty("value", 3);
                        break;
                    case 3:
                        jsonObjectUD.addProperty("value", 2);
                        break;
                }
                playCamera.sendParam(24594, jsonObjectUD.toString());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPlayParam();
                    }
                }, 1000);
                break;
            case R.id.imageView_play_tool_four_pictures:// 四画面
                // Entering or leaving four-view is refused with a toast while recording.
                if (playCamera.isRecording) {
                    ToastUtils.shortToast(R.string.playText7);
                    return;
                }
                isFourPic = !isFourPic;
                // Entering four-view restarts any camera the extra views held before; leaving
                // stops them but keeps their cameras, so entering again resumes the same cameras.
                if (isFourPic) {
                    playView2.setVisibility(View.VISIBLE);
                    playView2.showSurfaceView();
                    if (playView2.getCam() != null) {
                        playView2.startPlay();
                    }
                    playView3.setVisibility(View.VISIBLE);
                    playView3.showSurfaceView();
                    if (playView3.getCam() != null) {
                        playView3.startPlay();
                    }
                    playView4.setVisibility(View.VISIBLE);
                    playView4.showSurfaceView();
                    if (playView4.getCam() != null) {
                        playView4.startPlay();
                    }
                } else {
                    if (playView2.getCam() != null) {
                        playView2.stopPlay();
                    }
                    playView2.hideSurfaceView();
                    playView2.setVisibility(View.GONE);
                    if (playView3.getCam() != null) {
                        playView3.stopPlay();
                    }
                    playView3.hideSurfaceView();
                    playView3.setVisibility(View.GONE);
                    if (playView4.getCam() != null) {
                        playView4.stopPlay();
                    }
                    playView4.hideSurfaceView();
                    playView4.setVisibility(View.GONE);
                }
                break;
            case R.id.imageView_play_tool_screen:// 切换屏幕方向
                if (isFourPic) {
                    return;
                }
                // Compares the requested orientation, not the current one; any value other than
                // PORTRAIT, including the activity's initial request, switches to portrait, and
                // the icon shows the orientation the next tap goes to.
                int currentOrientation = getRequestedOrientation();
                if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    imageToolScreen.setImageResource(R.mipmap.icon_play_tool_vertical_screen);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    imageToolScreen.setImageResource(R.mipmap.icon_play_tool_horizontal_screen);
                }
                break;
            case R.id.imageView_play_eye:
                // onestep is always 1; command 2 is sent while eye is 0 and 0 otherwise, and the
                // settings are re-read right away, with no delay, so the icon follows the reply.
                JsonObject eyeJson = new JsonObject();
                eyeJson.addProperty("onestep","1");
                if(eye == 0){
                    eyeJson.addProperty("command","2");
                }else {
                    eyeJson.addProperty("command","0");
                }
                playCamera.sendParam(24601, eyeJson.toString());
                getPlayParam();
                break;
        }
    }

    /**
     * 本地录像
     */
    void localRecord() {
        // A call while recording stops it, so enterBg can use this method to stop and save;
        // starting needs a connected camera and otherwise does nothing.
        if (playCamera.isRecording) {
            // 停止录像
            playCamera.stopRecord();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The file is checked 100 ms after stopRecord. Only when it exists is a message
                    // with type 3 added; the timing stops either way.
                    if (new File(recordFilePath).exists()) {
                        MessageBean mBean = new MessageBean();
                        mBean.setDeviceId(playCamera.getCamBean().getDeviceID());
                        mBean.setDeviceName(playCamera.getCamBean().getDeviceName());
                        mBean.setFilePath(videoFileName);
                        mBean.setMsgType(DeviceAPI.MessageType.WHBMessageTypeLocalVideo);
                        mBean.setSaveTime(videoSaveTime);
                        mBean.setDateTime(videoSaveTime.split("[ ]")[0]);
                        CameraManager.getInstance().addMessage(mBean);
                    } else {
                        LogcatUtils.d("录像失败");
                    }
                    stopTiming();
                }
            }, 100);

        } else {
            if (playCamera.status != DeviceAPI.EVENT_CONNECTED) {
                return;
            }
            // Named like a snapshot but with _3.mp4; the name and the save time are kept in fields
            // for the stop path.
            videoFileName = CommonUtils.getTimeString("yyyyMMddHHmmss", System.currentTimeMillis()) + "_3.mp4";
            recordFilePath = CommonUtils.getSavePath(this, playCamera.getCamBean().getDeviceID()) + "/" + videoFileName;
            playCamera.startRecord(recordFilePath);
            // 显示定时器
            videoSaveTime = CommonUtils.getTimeString("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
            // The save time is taken just after startRecord and is what the message later shows
            // and files under.
            startTiming();
        }
    }

    /**
     * Calls the camera's openTalk directly, without the button backgrounds that this class's
     * openTalk sets; returning true consumes the long press.
     */
    @Override
    public boolean onLongClick(View v) {
        playCamera.openTalk();
        return true;
    }

    /*开始定时*/
    void startTiming() {
        // The null check keeps a second start from creating another timer while one runs.
        if (timer == null) {
            recordSeconds = 0;
            textVideoTiming.setVisibility(View.VISIBLE);
            timer = new Timer();
            // The first run is at 0 ms, so the text shows "00:01" at once. recordSeconds changes on the
            // Timer thread, and the text is set on the UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Minutes are taken modulo an hour: at 3725 seconds, 3725 % 3600 / 60 is 2 and
                    // 3725 % 60 is 5, so the text reads 02:05.
                    recordSeconds++;
                    // 格式化字符串
                    String time = String.format("%02d:%02d", recordSeconds % 3600 / 60, recordSeconds % 60);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textVideoTiming.setText(time);
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /*停止计时*/
    void stopTiming() {
        // Does nothing when no timer runs, so onDestroy can call it whether or not a recording was
        // made.
        if (timer != null) {
            timer.cancel();
            timer = null;
            textVideoTiming.setText("00:00");
            textVideoTiming.setVisibility(View.GONE);
        }
    }

    /*退出返回*/
    void back() {
        // Used by both the header back button and the landscape back arrow.
        if (playCamera.isRecording) {
            // 正在录像时提示，停止录像操作
            ToastUtils.shortToast(R.string.playText7);
            return;
        }
        this.finish();
    }

    /**
     * The landscape intercom button appears with sound only in landscape; in portrait
     * updateScreenUI keeps it hidden.
     */
    void openSound() {
        playCamera.openSound();
        imageToolSound.setImageResource(R.mipmap.icon_play_tool_sound_open);
        if (isLandscape) {
            imageHIntercom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This also hides the landscape intercom when talk starts, because the intercom tap closes
     * sound before opening talk; openTalk then shows it again.
     */
    void closeSound() {
        playCamera.closeSound();
        imageToolSound.setImageResource(R.mipmap.icon_play_tool_sound_close);
        if (isLandscape) {
            imageHIntercom.setVisibility(View.GONE);
        }
    }

    /**
     * Both intercom buttons turn red while talking; closeTalk sets the portrait one back to blue
     * and the landscape one to transparent.
     */
    void openTalk() {
        playCamera.openTalk();
        imageVIntercom.setBackground(getDrawable(R.drawable.shape_semicircle_red));
        imageHIntercom.setBackground(getDrawable(R.drawable.shape_semicircle_red));
        if (isLandscape) {
            imageHIntercom.setVisibility(View.VISIBLE);
        }
    }

    void closeTalk() {
        playCamera.closeTalk();
        imageVIntercom.setBackground(getDrawable(R.drawable.shape_semicircle_blue));
        imageHIntercom.setBackground(getDrawable(R.drawable.shape_semicircle_transparent));
    }

    /**
     * index is a CameraManager position. In four-view the camera goes into the first of playView2
     * to playView4 that is empty or not playing, checked in that order; if the camera already
     * plays, or all three are busy, nothing changes, and playView1 is never a candidate.
     */
    void switchPlay(int index) {
        Camera camera = CameraManager.getInstance().getCameraByIndex(index);
        if (isFourPic) {
            // 四个窗口显示
            if (camera.isPlaying) {
                // 该通道的正在播放中
                return;
            }
            if (playView2.getCam() == null) {
                playView2.setCam(camera);
                playView2.startPlay();
                return;
            }
            if (!playView2.getCam().isPlaying) {
                playView2.setCam(camera);
                playView2.startPlay();
                return;
            }
            if (playView3.getCam() == null) {
                playView3.setCam(camera);
                playView3.startPlay();
                return;
            }
            if (!playView3.getCam().isPlaying) {
                playView3.setCam(camera);
                playView3.startPlay();
                return;
            }
            if (playView4.getCam() == null) {
                playView4.setCam(camera);
                playView4.startPlay();
            } else {
                if (!playView4.getCam().isPlaying) {
                    playView4.setCam(camera);
                    playView4.startPlay();
                }
            }

        } else {
            // In single view, choosing the shown camera does nothing; otherwise the camera is
            // first taken out of any extra view that holds it, so it is not played in two views.
            if (playCamera == camera) {
                return;
            }
            // 如果窗口2~4里面包含该通道，则隐藏关闭
            if (playView2.getCam() != null) {
                if (camera == playView2.getCam()) {
                    playView2.stopPlay();
                    playView2.setCam(null);
                    playView2.hideLoading();
                }
            }
            if (playView3.getCam() != null) {
                if (camera == playView3.getCam()) {
                    playView3.stopPlay();
                    playView3.setCam(null);
                    playView3.hideLoading();
                }
            }
            if (playView4.getCam() != null) {
                if (camera == playView4.getCam()) {
                    playView4.stopPlay();
                    playView4.setCam(null);
                    playView4.hideLoading();
                }
            }
            // playView1 is stopped before playCamera changes, so the old camera's stream is the
            // one closed.
            playView1.stopPlay();
            // playCamera now names the new camera, so later device-id checks, snapshots and
            // recordings use it; the title, the eye button and the flip and eye state follow it.
            playCamera = camera;
            headerBar.setHeaderTitle(playCamera.getCamBean().getDeviceName());
            imageEye.setVisibility(playCamera.getCamBean().getDeviceType() == CameraParam.CameraType.WHBCameraTypeYT10 ? View.VISIBLE : View.GONE);
            // Re-reads flip and eye for the new camera; replies for the old one are then dropped
            // by the device-id check in sendParamCallback.
            getPlayParam();
            playView1.setCam(playCamera);
            playView1.startPlay();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on while this screen is in use; onDestroy clears the flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Closes sound, stops playback, ends the timer and removes the app listener. In four-view only
     * views whose camera is playing are stopped; in single view playView1 is stopped in every
     * case.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        playCamera.closeSound();
        if (isFourPic) {
            // 四个窗口显示,停止播放之前，先隐藏loading提示
            for (PlayView view : playViewList) {
                // A view with no camera is skipped, and the views after it are still stopped.
                if (view.getCam() == null) {
                    continue;
                }
                if (view.getCam().isPlaying) {
                    view.hideLoading();
                    view.stopPlay();
                }
            }
        } else {
            playView1.stopPlay();
        }
        stopTiming();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((MyApplication) this.getApplication()).unRegisterListener(this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // updateScreenUI gets the new configuration's orientation, whatever orientation was
        // requested.
        super.onConfigurationChanged(newConfig);
        // 监听Activity中，屏幕的翻转状态
        updateScreenUI(newConfig.orientation);
    }

    /**
     * Ignores replies for any device other than playCamera. A 24579 reply must hold an integer
     * flip, which picks the selected state of the two mirror icons; a 24577 reply changes eye only
     * if it has linda_is_sleeping.
     */
    @Override
    public void sendParamCallback(String devId, int commandId, String paramJson) {
        // param 5：翻转模式：0正常，1上下，2左右，3左右上下
        if (devId.equals(playCamera.getCamBean().getDeviceID())) {
            if (commandId == 24579) {
                JsonObject jsonObject = JsonParser.parseString(paramJson).getAsJsonObject();
                flip = jsonObject.get("flip").getAsInt();
                // 1 selects up-down, 2 left-right and 3 both; 0 and any other value show neither
                // as selected.
                switch (flip) {
                    case 1:
                        imageToolMirrorUD.setImageResource(R.mipmap.icon_play_tool_mirror_ud_selected);
                        imageToolMirrorLR.setImageResource(R.mipmap.icon_play_tool_mirror_lr);
                        break;
                    case 2:
                        imageToolMirrorUD.setImageResource(R.mipmap.icon_play_tool_mirror_ud);
                        imageToolMirrorLR.setImageResource(R.mipmap.icon_play_tool_mirror_lr_selected);
                        break;
                    case 3:
                        imageToolMirrorUD.setImageResource(R.mipmap.icon_play_tool_mirror_ud_selected);
                        imageToolMirrorLR.setImageResource(R.mipmap.icon_play_tool_mirror_lr_selected);
                        break;
                    default:
                        imageToolMirrorUD.setImageResource(R.mipmap.icon_play_tool_mirror_ud);
                        imageToolMirrorLR.setImageResource(R.mipmap.icon_play_tool_mirror_lr);
                        break;

                }
            }
            if (commandId == 24577) {
                JsonObject eObject = JsonParser.parseString(paramJson).getAsJsonObject();
                if(eObject.has("linda_is_sleeping")){
                    eye = eObject.get("linda_is_sleeping").getAsInt();
                    if(eye == 0){
                        imageEye.setImageResource(R.mipmap.icon_eye_open);
                    }else {
                        imageEye.setImageResource(R.mipmap.icon_eye_close);
                    }
                }
            }
        }
    }

    /**
     * Only successful decodes are handled, and the view changes run on the UI thread. In four-view
     * the hint is hidden only on views whose playing camera has devId; in single view devId is not
     * compared and playView1's hint is hidden whenever playCamera plays.
     */
    @Override
    public void decodeStatus(String devId, Player.PlayerError error) {
        if (error == Player.PlayerError.PlayerError_DecodeSuccess) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 1、停止播放loading提示
                    if (isFourPic) {
                        // 四个窗口播放
                        for (PlayView view : playViewList) {
                            if (view.getCam() != null) {
                                if (view.getCam().isPlaying) {
                                    if (devId.equals(view.getCam().getCamBean().getDeviceID())) {
                                        view.hideLoading();
                                    }
                                }
                            }
                        }
                    } else {
                        if (playCamera.isPlaying) {
                            playView1.hideLoading();
                        }
                    }
                }
            });
        }
    }

    /**
     * Any status change refreshes the side list first. In four-view, connected views that are not
     * playing are restarted and disconnected ones stopped, whatever devId is; in single view only
     * a change for playCamera restarts or stops playView1.
     */
    @Override
    public void updateStatus(String devId) {
        pListAdapter.notifyDataSetChanged();
        if (isFourPic) {
            // 四个窗口显示
            for (PlayView view : playViewList) {
                // Views already playing or without a camera are skipped; every other view is checked.
                if (view.getCam() != null) {
                    if (view.getCam().status == DeviceAPI.EVENT_CONNECTED) {
                        if (view.getCam().isPlaying) {
                            continue;
                        }
                        view.stopPlay();
                        view.startPlay();
                    } else {
                        view.stopPlay();
                    }
                } else {
                    continue;
                }
            }
        } else {
            if (devId.equals(playCamera.getCamBean().getDeviceID())) {
                if (playCamera.status == DeviceAPI.EVENT_CONNECTED) {
                    // A connected status restarts playView1 whether or not it was already playing.
                    playView1.stopPlay();
                    playView1.startPlay();
                } else {
                    playView1.stopPlay();
                }
            }
        }
    }

    /**
     * A connected camera is switched to through switchPlay; a disconnected one is handed to
     * refreshCamera instead and the view is left as it is.
     */
    @Override
    public void itemOnClick(int position) {
        Camera camera = CameraManager.getInstance().getCameraByIndex(position);
        if (camera.status == DeviceAPI.EVENT_CONNECTED) {
            switchPlay(position);
        } else {
            CameraManager.getInstance().refreshCamera(camera);
        }
    }

    /**
     * In four-view the loop stops at the first view with no camera, so views after it are left as
     * they are. Single view first stops and saves any recording through localRecord, then stops
     * playView1; four-view has no recording step, since the record button and the four-view toggle
     * both refuse.
     */
    @Override
    public void enterBg() {
        if (isFourPic) {
            for (PlayView view : playViewList) {
                if (view.getCam() != null) {
                    if (view.getCam().isPlaying) {
                        view.hideLoading();
                        view.stopPlay();
                    }
                } else {
                    break;
                }
            }
        } else {
            if (playCamera.isRecording) {
                // 停止录像并保存
                localRecord();
            }
            playView1.stopPlay();
        }
    }

    /**
     * Nothing is restarted on return to the foreground.
     */
    @Override
    public void enterAPP() {

    }

    /**
     * Returning false leaves every touch to the view's normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
