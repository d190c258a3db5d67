/*
 * Shows and edits one camera's clock settings: time zone, NTP on or off with its server, and
 * daylight saving. On start and on pull-to-refresh it asks the camera for parameter type 24578.
 * The reply comes back through sendParamCallback into processData, which fills the date text, zone
 * label, checkboxes and server text, and records the zone's position in selectTz. The zone dialog
 * and the header's done button share selectTz and optionBeanList. Saving sends parameter type
 * 24595 with a JSON body, built either from the screen's choices or from the phone's own zone and
 * clock; a reply with result 0 closes the screen.
 */
package activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bean.OptionBean;

import camera.Camera;
import camera.CameraManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import utils.DialogUtils;
import utils.ToastUtils;

/**
 * Every read and write goes to timeCam, and replies reach this screen through sendParamCallback;
 * onClick handles the taps on the rows, the NTP checkbox and the sync button.
 */
public class TimeSettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView textViewDeviceTime;
    private TextView textViewTimeZone;
    private TextView textViewNtpServer;

    private CheckBox checkBoxNtp;
    private CheckBox checkBoxSummerTime;
    private LinearLayout linearLayoutNtpServer;

    /**
     * Looked up from the "index" extra in initViewAndData; both requests and the reply filter in
     * sendParamCallback use this camera.
     */
    private Camera timeCam;
    /**
     * Time zone choices in a fixed order from +11 hours down to -12 hours; each entry pairs an
     * offset in seconds with its label, and selectTz is an index into this list.
     */
    private List<OptionBean> optionBeanList = new ArrayList<>();

    /**
     * Device clock in seconds since the epoch, taken from the last 24578 reply; the zone dialog
     * re-renders this same instant in another zone, so the shown time does not move forward on its
     * own.
     */
    private long now;
    /**
     * Position in optionBeanList of the zone the done button sends. It is set by setTimeByZone
     * when a reply's tz matches an entry, or by the zone dialog; it starts at 0, the +11*3600
     * entry.
     */
    private int selectTz;
    /**
     * These are the choices for the NTP server dialog. The chosen host is shown in textViewNtpServer,
     * and both send paths read it from there.
     */
    private String[] ntp_svrs = {"us.ntp.org.cn", "sgp.ntp.org.cn", "de.ntp.org.cn", "kr.ntp.org.cn", "cn.ntp.org.cn", "edu.ntp.org.cn", "tw.ntp.org.cn"};
    /**
     * Labels of optionBeanList in the same order, so a dialog position maps back to the entry at
     * that index.
     */
    private List<String> tzList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_time_setting;
    }

    @Override
    public void initViewAndData() {
        HeaderBar headerBar = findViewById(R.id.headerBar_time_setting);
        headerBar.setRightBtnTitle(R.string.done);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View v) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View v) {
                // Builds the 24595 body from what the screen shows: tz from the selected entry,
                // ntp_enable and dst_enable as 1 or 0 from the checkboxes, ntp_svr from the text
                // view, dst_time always 3600 whatever the checkbox says, and now from the phone
                // clock in whole seconds. Example: with selectTz at 23 the body carries tz -28800.
                OptionBean optionBean = optionBeanList.get(selectTz);
                JsonObject paramObj = new JsonObject();
                paramObj.addProperty("tz", optionBean.getOpInt());
                paramObj.addProperty("ntp_enable", checkBoxNtp.isChecked() ? 1 : 0);
                paramObj.addProperty("ntp_svr", textViewNtpServer.getText().toString());
                paramObj.addProperty("dst_enable", checkBoxSummerTime.isChecked() ? 1 : 0);
                paramObj.addProperty("dst_time", 3600);
                paramObj.addProperty("now", System.currentTimeMillis()/1000);
                // The screen stays open until the 24595 reply; processData closes it only on
                // result 0.
                sendParam(timeCam, 24595,paramObj.toString());
            }
        });

        // The extras carry the header title resource and the camera index; with no extras the
        // title is not set and timeCam is never assigned.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int titleId = bundle.getInt("title");
            headerBar.setHeaderTitle(titleId);

            int camIndex = bundle.getInt("index");
            timeCam = CameraManager.getInstance().getCameraByIndex(camIndex);
        }
        SwipeRefreshLayout timeSwipe = findViewById(R.id.id_swipeRefreshLayout_time_setting);
        timeSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared by a fixed one-second timer, not by the reply, so it
                // stops even if the camera never answers.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timeSwipe.setRefreshing(false);
                    }
                }, 1000);
                // Re-reads the same settings; processData then overwrites each field that the
                // reply contains.
                getParam(timeCam,24578);
            }
        });


        textViewDeviceTime = findViewById(R.id.textView_timeSetting1);
        textViewTimeZone = findViewById(R.id.textView_timeSetting2);
        textViewNtpServer = findViewById(R.id.textView_timeSetting3);
        checkBoxNtp = findViewById(R.id.checkbox_timeSetting);
        checkBoxSummerTime = findViewById(R.id.checkbox_timeSetting2);
        linearLayoutNtpServer = findViewById(R.id.id_linearLayout_timeSetting2);

        // Both rows, the two checkboxes and the sync button all go to onClick, which picks the
        // action by view id.
        findViewById(R.id.id_linearLayout_timeSetting1).setOnClickListener(this);
        findViewById(R.id.id_linearLayout_timeSetting2).setOnClickListener(this);

        checkBoxNtp.setOnClickListener(this);
        // onClick has no case for the summer time checkbox, so a tap only toggles its state, which
        // the done button reads when it builds the body.
        checkBoxSummerTime.setOnClickListener(this);
        findViewById(R.id.button_timeSetting).setOnClickListener(this);

        // The reply is handled later through sendParamCallback, where setTimeByZone looks tz up in
        // optionBeanList, which loadOptionData fills next.
        getParam(timeCam,24578);

        loadOptionData();
    }

    /**
     * Fills 29 zone entries and copies their labels into tzList. Offsets are in seconds and use
     * the device's sign, positive west of GMT: setTimeByZone shows +8*3600 as GMT-08:00. Half-hour
     * entries are cast to int, so +3.5*3600 becomes 12600. A second call would add every entry
     * again.
     */
    void loadOptionData(){
        optionBeanList.add(new OptionBean(+11*3600,getString(R.string.timeSettingText5)));
        optionBeanList.add(new OptionBean(+10*3600,getString(R.string.timeSettingText6)));
        optionBeanList.add(new OptionBean(+9*3600,getString(R.string.timeSettingText7)));
        optionBeanList.add(new OptionBean(+8*3600,getString(R.string.timeSettingText8)));
        optionBeanList.add(new OptionBean(+7*3600,getString(R.string.timeSettingText9)));
        optionBeanList.add(new OptionBean(+6*3600,getString(R.string.timeSettingText10)));
        optionBeanList.add(new OptionBean(+5*3600,getString(R.string.timeSettingText11)));
        optionBeanList.add(new OptionBean(+4*3600,getString(R.string.timeSettingText12)));
        optionBeanList.add(new OptionBean((int)(+3.5*3600),getString(R.string.timeSettingText13)));
        optionBeanList.add(new OptionBean(+3*3600,getString(R.string.timeSettingText14)));
        optionBeanList.add(new OptionBean(+2*3600,getString(R.string.timeSettingText15)));
        optionBeanList.add(new OptionBean(+1*3600,getString(R.string.timeSettingText16)));
        optionBeanList.add(new OptionBean(0,getString(R.string.timeSettingText17)));
        optionBeanList.add(new OptionBean(-1*3600,getString(R.string.timeSettingText18)));
        optionBeanList.add(new OptionBean(-2*3600,getString(R.string.timeSettingText19)));
        optionBeanList.add(new OptionBean(-3*3600,getString(R.string.timeSettingText20)));
        optionBeanList.add(new OptionBean((int)(-3.5*3600),getString(R.string.timeSettingText21)));
        optionBeanList.add(new OptionBean(-4*3600,getString(R.string.timeSettingText22)));
        optionBeanList.add(new OptionBean((int)(-4.5*3600),getString(R.string.timeSettingText23)));
        optionBeanList.add(new OptionBean(-5*3600,getString(R.string.timeSettingText24)));
        optionBeanList.add(new OptionBean((int)(-5.5*3600),getString(R.string.timeSettingText25)));
        optionBeanList.add(new OptionBean(-6*3600,getString(R.string.timeSettingText26)));
        optionBeanList.add(new OptionBean(-7*3600,getString(R.string.timeSettingText27)));
        optionBeanList.add(new OptionBean(-8*3600,getString(R.string.timeSettingText28)));
        optionBeanList.add(new OptionBean(-9*3600,getString(R.string.timeSettingText29)));
        optionBeanList.add(new OptionBean((int)(-9.5*3600),getString(R.string.timeSettingText30)));
        optionBeanList.add(new OptionBean(-10*3600,getString(R.string.timeSettingText31)));
        optionBeanList.add(new OptionBean(-11*3600,getString(R.string.timeSettingText32)));
        optionBeanList.add(new OptionBean(-12*3600,getString(R.string.timeSettingText33)));
        // tzList is filled from the finished list, so its order and size match optionBeanList
        // exactly.
        for (OptionBean opbean:optionBeanList) {
            tzList.add(opbean.getOpStr());
        }
    }

    /**
     * Applies a camera reply to the screen. The data is parsed as a JSON object before the type is
     * checked, and each key is applied only when present, so a partial reply leaves the other
     * fields as they were.
     */
    void processData(int paramType, String data) {
        JsonObject dataObj = JsonParser.parseString(data).getAsJsonObject();
        if (paramType == 24578) {
            // The waiting dialog is hidden as soon as a read reply arrives, before any field is
            // applied.
            DialogUtils.getInstance().hideWaitingAlert();
            if (dataObj.has("now")) {
                // now and tz are handled as a pair: the time is shown in the zone given by tz, and
                // selectTz moves to that zone's entry.
                now = dataObj.get("now").getAsLong();
                int tz = dataObj.get("tz").getAsInt();
                setTimeByZone(now,tz);
            }
            if (dataObj.has("ntp_enable")) {
                int ntp_enable = dataObj.get("ntp_enable").getAsInt();
                // Any positive value counts as enabled; the server row is shown only while NTP is
                // on, as the checkbox click in onClick also does.
                if (ntp_enable > 0) {
                    checkBoxNtp.setChecked(true);
                    linearLayoutNtpServer.setVisibility(View.VISIBLE);
                } else {
                    checkBoxNtp.setChecked(false);
                    linearLayoutNtpServer.setVisibility(View.GONE);
                }
            }
            if (dataObj.has("ntp_svr")) {
                String ntp_svr = dataObj.get("ntp_svr").getAsString();
                // The reply's server is shown as is, even if it is not one of ntp_svrs, and the
                // done button later sends this text back.
                textViewNtpServer.setText(ntp_svr);
            }
            if (dataObj.has("dst_enable")) {
                int dstEnable = dataObj.get("dst_enable").getAsInt();
                // Any positive value counts as enabled, as with ntp_enable.
                if (dstEnable > 0) {
                    checkBoxSummerTime.setChecked(true);
                } else {
                    checkBoxSummerTime.setChecked(false);
                }
            }
        }
        if (paramType == 24595) {
            DialogUtils.getInstance().hideWaitingAlert();
            // Result 0 shows success and closes the screen; any other value keeps it open with a
            // failure toast; a reply without result only hides the waiting dialog.
            if (dataObj.has("result")) {
                int result = dataObj.get("result").getAsInt();
                if (result == 0) {
                    ToastUtils.shortToast(R.string.setUpSuccessfully);
                    TimeSettingActivity.this.finish();
                } else {
                    ToastUtils.shortToast(R.string.setUpFailed);
                }
            }
        }
    }

    /**
     * The loop sets selectTz to the first entry whose offset equals tz, and the switch shows
     * nowSec in the matching GMT zone with its label. The sign flips because tz counts seconds
     * west of GMT: tz -19800, which is -5.5*3600, gives "GMT+05:30" and timeSettingText25. A tz
     * with no case leaves both text views unchanged.
     */
    void setTimeByZone(long nowSec,int tz) {
        // Searches the 29 entries in order; if none matches, selectTz keeps its earlier value.
        for (int i=0;i<optionBeanList.size();i++) {
            if (optionBeanList.get(i).getOpInt() == tz) {
                selectTz = i;
                break;
            }
        }
        //tz可能是负数
        switch (tz){
            // nowSec is in seconds, so each case multiplies by 1000 before getDateToString, which
            // takes milliseconds.
            case -12*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+12:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText33);
                break;
            case -11*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+11:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText32);
                break;
            case -10*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+10:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText31);
                break;
            case (int)(-9.5*3600):
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+09:30"));
                this.textViewTimeZone.setText(R.string.timeSettingText30);
                break;
            case -9*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+09:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText29);
                break;
            case -8*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+08:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText28);
                break;
            case -7*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+07:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText27);
                break;
            case -6*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+06:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText26);
                break;
            case -5*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+05:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText24);
                break;
            case (int)(-5.5*3600):
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+05:30"));
                this.textViewTimeZone.setText(R.string.timeSettingText25);
                break;
            case (int)(-4.5*3600):
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+04:30"));
                this.textViewTimeZone.setText(R.string.timeSettingText23);
                break;
            case -4*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+04:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText22);
                break;
            case (int)(-3.5*3600):
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+03:30"));
                this.textViewTimeZone.setText(R.string.timeSettingText21);
                break;
            case -3*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+03:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText20);
                break;
            case -2*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+02:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText19);
                break;
            case -1*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT+01:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText18);
                break;
            // Zero maps to plain "GMT"; the other cases use GMT with a signed hh:mm offset.
            case 0:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT"));
                this.textViewTimeZone.setText(R.string.timeSettingText17);
                break;
            case 1*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT-01:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText16);
                break;
            case 2*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT-02:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText15);
                break;
            case 3*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT-03:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText14);
                break;
            case (int)(3.5*3600):
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT-03:30"));
                this.textViewTimeZone.setText(R.string.timeSettingText13);
                break;
            case 4*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT-04:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText12);
                break;
            case 5*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT-05:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText11);
                break;
            case 6*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT-06:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText10);
                break;
            case 7*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT-07:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText9);
                break;
            case 8*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT-08:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText8);
                break;
            case 9*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT-09:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText7);
                break;
            case 10*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT-10:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText6);
                break;
            case 11*3600:
                this.textViewDeviceTime.setText(getDateToString(nowSec*1000, "GMT-11:00"));
                this.textViewTimeZone.setText(R.string.timeSettingText5);
                break;
            default:
                break;
        }
    }

    /**
     * time is in milliseconds since the epoch, and zoneId is an ID such as "GMT+05:30". An ID that
     * TimeZone does not recognise falls back to GMT.
     */
    public String getDateToString(long time, String zoneId){
        // A new SimpleDateFormat is made on each call and formats in 24-hour time. Example: time 0
        // with "GMT+08:00" gives "1970-01-01 08:00:00".
        Date date = new Date(time);
        //这里的format内容是格式化你的date的格式
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //指定时区
        sf.setTimeZone(TimeZone.getTimeZone(zoneId));
        return sf.format(date);
    }

    @Override
    public void sendParamCallback(String camUID, int paramType, String respDataStr) {
        // Replies from other cameras can reach this callback too; only those whose UID matches
        // timeCam's device ID are applied.
        if (camUID.equals(timeCam.getCamBean().getDeviceID())) {
            processData(paramType, respDataStr);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkbox_timeSetting:
                // Only shows or hides the server row; the NTP choice is sent when the done button
                // is pressed.
                if (checkBoxNtp.isChecked()) {
                    linearLayoutNtpServer.setVisibility(View.VISIBLE);
                } else {
                    linearLayoutNtpServer.setVisibility(View.GONE);
                }
                break;
            case R.id.id_linearLayout_timeSetting1:
                // Dialog items come from tzList, so a picked position indexes optionBeanList
                // directly. Picking one sets selectTz and re-renders the stored now in that zone
                // without sending anything.
                String[] tzArray = new String[tzList.size()];
                tzList.toArray(tzArray);
                DialogUtils.getInstance().showOptionDialog(this, getString(R.string.timeSettingText2), tzArray, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        selectTz = position;
                        OptionBean opBean = optionBeanList.get(position);
                        setTimeByZone(now,opBean.getOpInt());
                    }
                });
                break;
            case R.id.id_linearLayout_timeSetting2:
                // Picking a server only changes the text view; the done or sync button sends it.
                DialogUtils.getInstance().showOptionDialog(this, getString(R.string.alarmSettingText4),ntp_svrs, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        textViewNtpServer.setText(text);
                    }
                });
                break;
            case R.id.button_timeSetting:
                // getRawOffset is milliseconds east of GMT without daylight saving; negating it
                // and dividing by 1000 gives the device's seconds-west form. Example: a phone at
                // GMT+05:30 has raw offset 19800000, which gives tz -19800, the -5.5*3600 entry.
                int tz = -TimeZone.getDefault().getRawOffset()/1000;
                long nowTime = Calendar.getInstance().getTimeInMillis();
                JsonObject paramObjTime = new JsonObject();
                // The phone clock is cast to int seconds here, while the done button sends a long.
                paramObjTime.addProperty("now", (int)(nowTime/1000));
                paramObjTime.addProperty("tz", tz);
                // The sync path always turns NTP on and sends no dst fields; it does not change
                // selectTz or the checkboxes.
                paramObjTime.addProperty("ntp_enable", 1);
                paramObjTime.addProperty("ntp_svr", textViewNtpServer.getText().toString());
                sendParam(timeCam, 24595,paramObjTime.toString());
                break;
        }
    }
}
