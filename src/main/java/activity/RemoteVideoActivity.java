/*
 * Plays back a camera's recorded video for a chosen day. Setup takes the camera from the intent
 * index and wires up the month calendar and the time ruler. It then asks the camera for the
 * month's recording days and the selected day's segments. Replies arrive later in
 * sendParamCallback, which either marks calendar days or fills the ruler and starts playback at
 * the first listed segment. A one-second timer copies the camera's playback clock onto the ruler
 * and into downloadSec, which download, reconnect and drag-release reuse as the resume point.
 * Rotating swaps between the portrait constraints and a full-screen video layout.
 */
package activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import application.MyApplication;

import bean.MessageBean;

import camera.Camera;
import camera.CameraManager;
import camera.DeviceAPI;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvito.Player;
import com.lxj.xpopup.XPopup;
import com.necer.calendar.BaseCalendar;
import com.necer.calendar.MonthCalendar;
import com.necer.enumeration.DateChangeBehavior;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.painter.InnerPainter;
import com.necer.utils.Attrs;
import com.selmelin.MrCam.R;
import com.zjun.widget.TimeRuleView;

import common.BaseActivity;
import common.PlayView;

import custom.DownloadProgressPopupView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.LocalDate;

import utils.CommonUtils;
import utils.DialogUtils;
import utils.LogcatUtils;
import utils.MediaPlayerUtils;
import utils.ToastUtils;

public class RemoteVideoActivity extends BaseActivity implements View.OnClickListener, OnCalendarChangedListener, TimeRuleView.OnTimeChangedListener, MyApplication.ApplicationListener{
    private ConstraintLayout layoutRoot, constraintLayoutPlay;
    private LinearLayout linearRemoteTool;
    private TextView textViewYM, textRuler;
    private ImageView imageScreen;
    private TimeRuleView timeRuleView;

    private MonthCalendar mCalendar;
    /**
     * Days that have recordings, as yyyy-MM-dd strings. Month replies fill this list and it is
     * drawn as calendar points. A clicked day starts a day query only if its string is in this
     * list.
     */
    private List<String> videoDates = new ArrayList<String>();
    /**
     * The selected day as yyyy-MM-dd, starting at today in the phone's zone. Both the query
     * timestamp and the reply check in processVideoData are derived from it.
     */
    private String selectDay;

    /**
     * Looked up from the intent's "index" extra and left null when the intent has no extras.
     * Nearly every method below dereferences it, so the caller must pass a valid index.
     */
    private Camera remoteCam;
    private PlayView remotePlayV;

    /**
     * A copy of the root layout's constraints as inflated in portrait. updateScreenUI reapplies it
     * to undo the full-screen constraints.
     */
    private ConstraintSet verticalCSet;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_video;
    }

    @Override
    public void initViewAndData() {
        ((MyApplication)getApplication()).registerListener(this);
        // Keeps the display awake during playback. onDestroy clears this flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Date date = new Date();
        selectDay = new SimpleDateFormat("yyyy-MM-dd").format(date);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int index = bundle.getInt("index");
            remoteCam = CameraManager.getInstance().getCameraByIndex(index);
        }

        layoutRoot = findViewById(R.id.id_constraintLayout_remote_root);
        constraintLayoutPlay = findViewById(R.id.id_constraintLayout_play_remote);

        remotePlayV = findViewById(R.id.playView_remote);
        remotePlayV.setCam(remoteCam);

        linearRemoteTool = findViewById(R.id.id_linearLayout_remote_tool);
        ImageView imageViewTakePhoto = findViewById(R.id.imageView_remote_take_photo);
        imageScreen = findViewById(R.id.imageView_remote_screen);

        textViewYM = findViewById(R.id.textView_calendar_ym);
        textRuler = findViewById(R.id.textView_time_ruler);

        timeRuleView = findViewById(R.id.timeRuler_remote);
        timeRuleView.setOnTimeChangedListener(this);

        mCalendar = findViewById(R.id.monthCalendar_remote);
        mCalendar.setOnCalendarChangedListener(this);
        mCalendar.setDefaultCheckedFirstDate(true);
        Attrs attrs = mCalendar.getAttrs();
        attrs.showLunar = false;
        attrs.showHolidayWorkday = false;

        imageViewTakePhoto.setOnClickListener(this);
        imageScreen.setOnClickListener(this);
        findViewById(R.id.imageView_remote_video_download).setOnClickListener(this);
        findViewById(R.id.imageView_remote_back).setOnClickListener(this);

        // Both requests run 500 ms after setup on the main thread. Each one shows the shared
        // waiting alert, and the matching reply in sendParamCallback hides it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getVideoDate();
                getDayVideoData();
            }
        }, 500);

        // Lets another screen close this activity through the shared finish broadcast.
        registerFinishReceiver(RECEIVER_ACTION_FINISH_REMOTE);

        // The clone must be taken here, while the layout still has its portrait constraints. A
        // later clone would record the landscape layout instead.
        verticalCSet = new ConstraintSet();
        verticalCSet.clone(layoutRoot);
    }

    private long dateLong;
    long queryTimestamp;
    /**
     * Turns selectDay into queryTimestamp. If parsing fails, queryTimestamp keeps its
     * previous value and dateLong stays at the phone-zone value from the first line.
     */
    void updateQueryTimestamp(){
        //设备时区-服务器获取到的时间戳，是标准0时区时间戳
        dateLong = CommonUtils.getEpochSeconds(CommonUtils.stringToDate(selectDay,"yyyy-MM-dd")); //选择的当天00:00:00当地时区时间戳
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The day is parsed in the camera's own zone, so dateLong is the device's midnight.
        // remoteCam must be non-null here.
        String timeZoneStr = CommonUtils.tzToGMT(remoteCam.timeZone);
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneStr);
        dateFormat.setTimeZone(timeZone);
        try {
            Date date = dateFormat.parse(selectDay);
            dateLong = date.getTime()/1000; //选择的当天00:00:00设备时区时间戳
            // Example: dateLong 90000 with timeZone 3600 gives queryTimestamp 86400.
            queryTimestamp = dateLong - remoteCam.timeZone; //选择日期时区的0点0分0秒,用来获取设备回看数据
            LogcatUtils.d(selectDay + " " + dateLong + " " + queryTimestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends command 24849 with the day's query timestamp. Its reply is read in sendParamCallback
     * as a month bitmask of recording days.
     */
    void getVideoDate(){
            updateQueryTimestamp();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("timestamp", String.valueOf(queryTimestamp));
        DialogUtils.getInstance().showWaitingAlert(this, R.string.loading);
        remoteCam.sendParam(24849,jsonObject.toString());
    }

    /**
     * Sends command 24848 for the selected day. processVideoData reads the reply as the list of
     * segments to draw on the ruler.
     */
    void getDayVideoData(){
            updateQueryTimestamp();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("timestamp", String.valueOf(queryTimestamp));
        DialogUtils.getInstance().showWaitingAlert(this, R.string.loading);
        remoteCam.sendParam(24848,jsonObject.toString());
    }

    /**
     * Playback is always paused. With clearTimePart, the ruler is also reset to one transparent
     * part covering 0 to 86400 seconds, the timer stops and the position returns to 00:00:00, so
     * no old segments stay on screen while new data loads.
     */
    void stopPlayScaleTo0(boolean clearTimePart){
        remotePlayV.pauseRemotePlay();
        if (clearTimePart){
            remotePlayV.hideSurfaceView();
            stopVideoTimer();
            List<TimeRuleView.TimePart> timePartList = new ArrayList<>();
            TimeRuleView.TimePart timePart = new TimeRuleView.TimePart();
            timePart.startTime = 0;
            timePart.endTime = 24*60*60;
            timePart.color = getColor(R.color.colorTransparent);
            timePartList.add(timePart);
            timeRuleView.setTimePartList(timePartList);
            textRuler.setText(TimeRuleView.formatTimeHHmmss(0));
            timeRuleView.setCurrentTime(0);
        }
    }

    @Override
    public void onCalendarChange(BaseCalendar baseCalendar, int year, int month, LocalDate localDate, DateChangeBehavior dateChangeBehavior) {
        // LocalDate prints as yyyy-MM-dd, the same format as selectDay, so the two can be compared
        // as strings.
        final String day = localDate.toString();
        if (dateChangeBehavior == DateChangeBehavior.PAGE){
            // Paging only re-queries when the year-month prefix changes. For example, paging from
            // a day in one month to any day in the next month compares "yyyy-MM" prefixes that
            // differ, so a month query is sent.
            if (!selectDay.substring(0,7).equals(day.substring(0,7))){
                stopPlayScaleTo0(true);
                selectDay = day;
                getVideoDate();
            }
        }
        if (dateChangeBehavior == DateChangeBehavior.CLICK){
            // selectDay takes the clicked day as soon as the list has any entry, even if that day
            // has no recordings. The ruler is reset and the day is requested only when the day
            // matches a listed date.
            for (String date : videoDates){
                selectDay = day;
                if (date.equals(day)){
                    stopPlayScaleTo0(true);
                    getDayVideoData();
                    break;
                }
            }
        }

        // The calendar's month number is zero-padded, so month 3 shows as "03" in the title.
        String monthStr = String.format("%02d", month);
        final String title = year + " - " + monthStr;
        textViewYM.setText(title);
    }

    /**
     * The current playback position in seconds from the device's midnight. The timer tick and the
     * end of a ruler drag set it, and download, resume and reconnect start playback from it.
     */
    int downloadSec;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageView_remote_screen:
                // Tapping toggles between portrait and sensor landscape. The icon always shows the
                // orientation the next tap will switch to.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    imageScreen.setImageResource(R.mipmap.icon_play_tool_vertical_screen);
                }else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    imageScreen.setImageResource(R.mipmap.icon_play_tool_horizontal_screen);
                }
                break;
            case R.id.imageView_remote_back:
                // Back in landscape only returns to portrait. Only in portrait does it close the
                // screen.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    imageScreen.setImageResource(R.mipmap.icon_play_tool_horizontal_screen);
                }else {
                    finish();
                }
                break;
            case R.id.imageView_remote_take_photo:
                String timeStr = CommonUtils.getTimeString("yyyyMMddHHmmss", System.currentTimeMillis());
                // The "_2.jpg" suffix follows the local capture time. The saved message stores
                // only this file name, while the full path goes to the camera call.
                String filePathName = timeStr + "_2.jpg";
                String filePath = CommonUtils.getSavePath(this, remoteCam.getCamBean().getDeviceID())+"/"+filePathName;
                remoteCam.TakeRemotePictures(filePath);

                MessageBean messageBean = new MessageBean();
                messageBean.setDeviceId(remoteCam.getCamBean().getDeviceID());
                messageBean.setDeviceName(remoteCam.getCamBean().getDeviceName());
                messageBean.setFilePath(filePathName);
                messageBean.setMsgType(DeviceAPI.MessageType.WHBMessageTypePhotograph);
                String saveTime = CommonUtils.getTimeString("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
                messageBean.setSaveTime(saveTime);
                // The date part is the text before the space in saveTime, for example "yyyy-MM-dd"
                // from "yyyy-MM-dd HH:mm:ss".
                messageBean.setDateTime(saveTime.split("[ ]")[0]);
                CameraManager.getInstance().addMessage(messageBean);
                MediaPlayerUtils.getInstance().startPlay(this, R.raw.photoshutter);
                break;

            case R.id.imageView_remote_video_download:
                // A download is only possible while remote playback is running, because its start
                // point comes from the playback clock.
                if (!remoteCam.isRemotePlaying) return;
                // The file name and the label use the camera's zone, so they match the times shown
                // on the ruler rather than the phone's clock.
                Date date = new Date(remoteCam.remoteSecTime * 1000L);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                dateFormat.setTimeZone(TimeZone.getTimeZone(CommonUtils.tzToGMT(remoteCam.timeZone)));
                String fileTime = dateFormat.format(date);

                SimpleDateFormat dateFormat0 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                dateFormat0.setTimeZone(TimeZone.getTimeZone(CommonUtils.tzToGMT(remoteCam.timeZone)));
                String dateTime = dateFormat0.format(date);

                String videoName = fileTime + "_5.mp4";
                String videoPath = CommonUtils.getSavePath(this, remoteCam.getCamBean().getDeviceID())+"/"+videoName;
                LogcatUtils.d(videoName);
                // If a message with this name already exists for the device, a toast is shown and
                // nothing is downloaded. Because the name is minute-based, a second download
                // within the same minute is refused.
                if (CameraManager.getInstance().isMessageExist(videoName, remoteCam.getCamBean().getDeviceID())) {
                    ToastUtils.shortToast(R.string.cloudStorageText41);
                    return;
                }

                // The timer and playback are stopped before the download so downloadSec stays
                // fixed at the start point. The player is kept so playback can resume afterwards.
                stopVideoTimer();
                remotePlayV.stopRemotePlayKeepPlayer();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("param",33);
                jsonObject.addProperty("value",1);
                remoteCam.sendParam(24594,jsonObject.toString());

                remoteCam.startRemoteVideoDownload(downloadSec, videoPath,videoName,dateTime);
                DownloadProgressPopupView downloadProgressPopupView = new DownloadProgressPopupView(this);
                new XPopup.Builder(this)
                        .asCustom(downloadProgressPopupView)
                        .show();
                downloadProgressPopupView.setCamera(remoteCam);
                // Whether the user confirms in the popup or the download finishes, playback
                // resumes from downloadSec. Confirming also stops the download first.
                downloadProgressPopupView.setdListener(new DownloadProgressPopupView.downloadListener() {
                    @Override
                    public void onOk() {
                        remoteCam.stopRemoteVideoDownload();
                        remotePlayV.startRemotePlay(downloadSec);
                    }

                    @Override
                    public void onDownloadFinished() {
                        remotePlayV.startRemotePlay(downloadSec);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * The playback start for the loaded day, in seconds after midnight. Playback begins here after
     * the day's segments are drawn.
     */
    private int firstTime;

    void processVideoData(String response){
        // A reply whose last character is not "}" loses that one character before it is parsed as
        // JSON.
        if (!response.substring(response.length() - 1).equals("}")){
            response = response.substring(0, response.length() - 1);
        }
        JsonObject jsonObject = JsonParser.parseString(response).getAsJsonObject();

        String day_start = jsonObject.get("datetime").getAsString();
        int timeCount = jsonObject.get("time_count").getAsInt();
        int alarmCount = jsonObject.get("alarm_count").getAsInt();

        List<TimeRuleView.TimePart> timePartList = new ArrayList<>();
        // With no timing and no alarm segments, the ruler gets a single transparent full-day part
        // and playback is not started.
        if (timeCount == 0 && alarmCount == 0){
            TimeRuleView.TimePart timePart = new TimeRuleView.TimePart();
            timePart.startTime = 0;
            timePart.endTime = 24*60*60;
            timePart.color = getColor(R.color.colorTransparent);
            timePartList.add(timePart);
            timeRuleView.setTimePartList(timePartList);
            return;
        }

        // Replies are only used when their datetime equals selectDay without dashes. A late reply
        // for a day the user has moved away from is ignored.
        if (day_start.equals(selectDay.replace("-",""))){
            firstTime = 0; //防叠加
            if (jsonObject.has("time_point")) {
                JsonArray timePartArray = jsonObject.get("time_point").getAsJsonArray();
                for (int i = 0; i < timePartArray.size(); i++) {
                    JsonObject timePointObject = JsonParser.parseString(timePartArray.get(i).toString()).getAsJsonObject();
                    int startSec = timePointObject.get("s").getAsInt();
                    int endSec = timePointObject.get("e").getAsInt();

                    TimeRuleView.TimePart timePart = new TimeRuleView.TimePart();
                    timePart.startTime = startSec;
                    timePart.endTime = endSec;
                    timePart.color = getColor(R.color.colorTiming);
                    timePart.type = 0;
                    timePartList.add(timePart);
                    if(i==0){
                        // firstTime starts at the first timing segment's start. The first alarm
                        // segment can then lower it, for example timing s=3600 and alarm s=1800
                        // give 1800, shown as 00:30:00.
                        firstTime = startSec; //首个有效时间
                    }
                }
            }

            if (jsonObject.has("alarm_point")) {
                JsonArray alarmPointArray = jsonObject.get("alarm_point").getAsJsonArray();
                for (int i = 0; i < alarmPointArray.size(); i++) {
                    JsonObject alarmPointObject = JsonParser.parseString(alarmPointArray.get(i).toString()).getAsJsonObject();
                    int startSec = alarmPointObject.get("s").getAsInt();
                    int endSec = alarmPointObject.get("e").getAsInt();
                    int type = alarmPointObject.get("t").getAsInt();
                    TimeRuleView.TimePart timePart = new TimeRuleView.TimePart();
                    timePart.startTime = startSec;
                    timePart.endTime = endSec;
                    timePart.type = type;
                    // Alarm types 2, 4 and 6 get the motion, sound and PIR colors. Any other type
                    // gets no color assigned here.
                    switch (type){
                        case 2:
                            timePart.color = getColor(R.color.colorAlarmMove);
                            break;
                        case 4:
                            timePart.color = getColor(R.color.colorAlarmSound);
                            break;
                        case 6:
                            timePart.color = getColor(R.color.colorAlarmPIR);
                            break;
                    }
                    timePartList.add(timePart);
                    if(i==0){
                        if(firstTime>startSec){
                            firstTime = startSec;
                        }
                    }
                }
            }
            timeRuleView.setTimePartList(timePartList);
            timeRuleView.setCurrentTime(firstTime);
            textRuler.setText(TimeRuleView.formatTimeHHmmss(firstTime));
            // Playback starts 200 ms after the ruler is updated, at the position just set on the
            // ruler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    remotePlayV.startRemotePlay(firstTime);
                }
            }, 200);
        }
    }

    @Override
    public void sendParamCallback(String deviceID, int cmd, String response) {
        // Replies for other devices are dropped, because the application broadcasts callbacks to
        // every registered listener.
        if (deviceID.equals(remoteCam.getCamBean().getDeviceID())){
            if(cmd == 24849){
                JsonObject jsonObject = JsonParser.parseString(response).getAsJsonObject();
                DialogUtils.getInstance().hideWaitingAlert();
                // Only a result of 0 is processed. The waiting alert is hidden in either case.
                if (jsonObject.get("result").getAsInt() == 0){
                    String day_start_date = jsonObject.get("datetime").getAsString();
                    int dayCount = jsonObject.get("day_count").getAsInt();
                    int dayFlag = jsonObject.get("day_flag").getAsInt();
                    if (dayCount == 0) return;
                    // Bit i of day_flag marks day i. For example, day_flag 6 sets bits 1 and 2, so
                    // the six-character datetime yyyyMM becomes "yyyyMM-01" and then, after a dash
                    // is inserted at index 4, "yyyy-MM-01", with the same for day 02.
                    for (int i = 0; i < 32; i++) {
                        int tag = 0x01;
                        if ((dayFlag & (tag << i)) != 0) {
                            String dayStr = String.format("%02d", i);
                            String temp = day_start_date + "-" + dayStr;
                            StringBuilder sb = new StringBuilder(temp);
                            sb.insert(4, "-");
                            temp = sb.toString();
                            videoDates.add(temp);
                        }
                    }

                    if (videoDates.size() == 0) return;
                    // Months are re-queried when paging, so the same days can arrive again.
                    // Duplicates are removed before they are drawn.
                    CommonUtils.removeDuplicate(videoDates);
                    InnerPainter innerPainter = (InnerPainter) mCalendar.getCalendarPainter();
                    innerPainter.addPointList(videoDates);
                }
            }

            if(cmd == 24848){
                DialogUtils.getInstance().hideWaitingAlert();
                processVideoData(response);
            }
        }
    }

    @Override
    public void decodeStatus(String deviceId, Player.PlayerError playerError) {
        // Decode results arrive off the UI thread, and only a successful decode matters here. The
        // view switches to video only if playback is still running by the time the runnable
        // executes.
        if (playerError == Player.PlayerError.PlayerError_DecodeSuccess){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (remoteCam.isRemotePlaying){
                        remotePlayV.hideLoading();
                        remotePlayV.showSurfaceView();
                        startVideoTimer();
                    }
                }
            });
        }
    }

    private Timer secTimer;
    private SimpleDateFormat format;

    void startVideoTimer(){
        // The task runs immediately and then every 1000 ms on the timer's background thread. The
        // UI is updated through runOnUiThread.
        if (secTimer == null) secTimer = new Timer();
        secTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //服务器是标准时区，设备需要在服务器的时间戳加上时区时间戳再取HH mm ss
                Date date = new Date(remoteCam.remoteSecTime * 1000L);
                if (format == null) format = new SimpleDateFormat("HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone(CommonUtils.tzToGMT(remoteCam.timeZone)));
                String dateStr = format.format(date);
                String[] ss = dateStr.split("[:]");
                // The clock time becomes seconds after midnight, for example 01:02:03 gives 3723.
                // That value feeds the ruler and downloadSec.
                int hms = Integer.parseInt(ss[0]) * 60 * 60 + Integer.parseInt(ss[1]) * 60 + Integer.parseInt(ss[2]);
                downloadSec = hms;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textRuler.setText(TimeRuleView.formatTimeHHmmss(hms));
                        timeRuleView.setCurrentTime(hms);
                    }
                });
            }
        },0L,1000L);
    }

    /**
     * A cancelled Timer cannot be reused, so the field is cleared and startVideoTimer creates a
     * new one.
     */
    void stopVideoTimer(){
        if (secTimer != null){
            secTimer.cancel();
            secTimer = null;
        }
    }

    //停止计时器，8秒后若仍在回看且时间轴未被拖动则重新启动
    void stopVideoTimerDelay(){
        // The timer is re-armed only if one was running when this was called.
        if (secTimer != null){
            secTimer.cancel();
            secTimer = null;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (remoteCam.isRemotePlaying && timeRuleView.status == 0){
                        startVideoTimer();
                    }
                }
            }, 8000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is stopped first so no more ticks touch views while the screen is being torn
        // down.
        stopVideoTimer();
        remotePlayV.stopRemotePlay();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((MyApplication)getApplication()).unRegisterListener(this);
    }

    @Override
    public void onTimeChanged(int currentTime) {
        //拖动中只更新UI，播放在onTimeEnd中开始
        textRuler.setText(TimeRuleView.formatTimeHHmmss(currentTime));
        // Stopping the timer keeps its ticks from overwriting the position the user is dragging
        // to.
        stopVideoTimer();
        remotePlayV.pauseRemotePlay();
    }

    @Override
    public void onTimeEnd(final int newTimeValue) {
        boolean canPlay = false;
        // The dropped time must lie inside a part of the ruler's list, with both ends included.
        // For parts 3600 to 7200, a drop at 7200 plays but a drop at 7201 does not.
        for (TimeRuleView.TimePart timePart : timeRuleView.getmTimePartList()){
            if (newTimeValue >= timePart.startTime && newTimeValue <= timePart.endTime){
                canPlay = true;
                break;
            }
        }
        // The old frame is hidden whether or not playback restarts. When it does restart, it
        // begins 200 ms later at the dropped time, which also becomes downloadSec.
        remotePlayV.hideSurfaceView();
        if (canPlay){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    remotePlayV.startRemotePlay(newTimeValue);
                    downloadSec = newTimeValue;
                }
            }, 200);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes come here instead of recreating the activity, so the loaded day and
        // the playback state are kept.
        updateScreenUI(newConfig.orientation);
    }

    void updateScreenUI(int orientation){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            verticalCSet.applyTo(layoutRoot);
            linearRemoteTool.setVisibility(View.VISIBLE);
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // In landscape, the play area is pinned to all four parent edges with a height ratio
            // taken from the display. For example, 2400x1080 pixels gives "h,2400:1080". The tool
            // row is hidden.
            ConstraintSet fullCSet = new ConstraintSet();
            fullCSet.clone(layoutRoot);
            fullCSet.connect(constraintLayoutPlay.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            fullCSet.connect(constraintLayoutPlay.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            fullCSet.connect(constraintLayoutPlay.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            fullCSet.connect(constraintLayoutPlay.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            String ratio = "h," + String.valueOf(width) + ":" + String.valueOf(height);
            fullCSet.setDimensionRatio(constraintLayoutPlay.getId(), ratio);
            fullCSet.applyTo(layoutRoot);
            linearRemoteTool.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateStatus(String deviceID) {
        if (deviceID.equals(remoteCam.getCamBean().getDeviceID())) {
            // After the camera reconnects, playback is restarted from downloadSec so it continues
            // near where it stopped.
            if (remoteCam.status==DeviceAPI.EVENT_CONNECTED){
                remotePlayV.stopRemotePlay();
                remotePlayV.startRemotePlay(downloadSec);
            }
        }
    }

    @Override
    public void enterAPP() {

    }

    @Override
    public void enterBg() {
        // In the background the timer and playback pause. Nothing restarts them when the app
        // returns, because enterAPP is empty.
        stopVideoTimer();
        remotePlayV.pauseRemotePlay();
    }

}
