/*
 * Lets the user view and edit a camera's weekly schedule, one time window per day of the week. On
 * start and on pull-to-refresh it requests parameter 24839 from the camera chosen by the "index"
 * extra. The reply reaches sendParamCallback, and processData turns it into timingBeans, which
 * updateUI draws as seven rows. Row taps open a time-range popup and checkbox taps set a whole-day
 * or empty window; both edit timingBeans in place and redraw. The header's right button checks
 * every window and sends them all as parameter 24840, and the reply to that closes the screen.
 */
package activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bean.TimingBean;

import camera.Camera;
import camera.CameraManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lxj.xpopup.XPopup;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import custom.TimeSelectPopupView;

import java.util.ArrayList;
import java.util.List;

import utils.DialogUtils;
import utils.ToastUtils;

public class TimingSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds one entry per day found in the device reply, in Sunday-to-Saturday order. List
     * position i is the row index used by the UI, the click handlers and the keys sent back. The
     * list stays empty until the first reply arrives, so edits made before then are ignored.
     */
    private List<TimingBean> timingBeans = new ArrayList<>();
    /**
     * Rows 0 to 6 match timingBeans positions 0 to 6.
     */
    private TextView textTiming0,textTiming1,textTiming2,textTiming3,textTiming4,textTiming5,textTiming6;
    private CheckBox checkBoxTiming0,checkBoxTiming1,checkBoxTiming2,checkBoxTiming3,checkBoxTiming4,checkBoxTiming5,checkBoxTiming6;
    private Camera timingCam;
    private boolean isRadioChange;
    //dialog需要
    private int startH,startM,endH,endM;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_timing_setting;
    }

    @Override
    public void initViewAndData() {
        HeaderBar headerBar = findViewById(R.id.headerBar_timing_setting);
        headerBar.setRightBtnTitle(R.string.done);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {
                sendTimingParam();
            }
        });
        // Without extras the title is not set and timingCam stays unassigned.
        Bundle bd = getIntent().getExtras();
        if(bd!=null){
            headerBar.setHeaderTitle(R.string.timingSetting);
            int index = bd.getInt("index");
            timingCam = CameraManager.getInstance().getCameraByIndex(index);
        }
        SwipeRefreshLayout timingSwipe = findViewById(R.id.id_swipeRefreshLayout_timing_setting);
        timingSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped after a fixed 1000 ms whether or not the device has
                // answered the refresh request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timingSwipe.setRefreshing(false);
                    }
                },1000);
                getParam(timingCam,24839);
            }
        });
        textTiming0 = findViewById(R.id.textView_timing0);
        textTiming1 = findViewById(R.id.textView_timing1);
        textTiming2 = findViewById(R.id.textView_timing2);
        textTiming3 = findViewById(R.id.textView_timing3);
        textTiming4 = findViewById(R.id.textView_timing4);
        textTiming5 = findViewById(R.id.textView_timing5);
        textTiming6 = findViewById(R.id.textView_timing6);

        checkBoxTiming0 = findViewById(R.id.checkbox_timing0);
        checkBoxTiming1 = findViewById(R.id.checkbox_timing1);
        checkBoxTiming2 = findViewById(R.id.checkbox_timing2);
        checkBoxTiming3 = findViewById(R.id.checkbox_timing3);
        checkBoxTiming4 = findViewById(R.id.checkbox_timing4);
        checkBoxTiming5 = findViewById(R.id.checkbox_timing5);
        checkBoxTiming6 = findViewById(R.id.checkbox_timing6);

        findViewById(R.id.id_constraintLayout_timing0).setOnClickListener(this);
        findViewById(R.id.id_constraintLayout_timing1).setOnClickListener(this);
        findViewById(R.id.id_constraintLayout_timing2).setOnClickListener(this);
        findViewById(R.id.id_constraintLayout_timing3).setOnClickListener(this);
        findViewById(R.id.id_constraintLayout_timing4).setOnClickListener(this);
        findViewById(R.id.id_constraintLayout_timing5).setOnClickListener(this);
        findViewById(R.id.id_constraintLayout_timing6).setOnClickListener(this);

        checkBoxTiming0.setOnClickListener(this);
        checkBoxTiming1.setOnClickListener(this);
        checkBoxTiming2.setOnClickListener(this);
        checkBoxTiming3.setOnClickListener(this);
        checkBoxTiming4.setOnClickListener(this);
        checkBoxTiming5.setOnClickListener(this);
        checkBoxTiming6.setOnClickListener(this);
        getParam(timingCam,24839);
    }

    /**
     * Rejects the whole save if any day ends before it starts, comparing hours first and then
     * minutes. For example, 08:30 - 08:15 fails because the hours are equal and 15 < 30, while an
     * unchecked 00:00 - 00:00 passes. Only the first failing day is named in the toast, by its
     * localized label.
     */
    void sendTimingParam(){
        boolean isEndLessStart = false;
        int index = 0;
        for (int i = 0; i < timingBeans.size(); i++) {
            TimingBean tb = timingBeans.get(i);
            if(tb.getEndHour() < tb.getStartHour() || (tb.getEndHour()==tb.getStartHour() && tb.getEndMin() < tb.getStartMin())){
                isEndLessStart = true;
                index = i;
                break;
            }
        }
        if(isEndLessStart){
            ToastUtils.shortToast(timingBeans.get(index).getWeek()+" "+getString(R.string.timingSettingText9));
            return;
        }
        // Builds one flat object with four keys per list position and writes only time slot 0. For
        // i = 2 the keys are "wday[2]time[0]starthour", "wday[2]time[0]startmin",
        // "wday[2]time[0]endhour" and "wday[2]time[0]endmin".
        JsonObject jo = new JsonObject();
        for (int i = 0; i < timingBeans.size(); i++) {
            TimingBean tb = timingBeans.get(i);
            String keyStartH = String.format("wday[%d]time[0]starthour",i);
            String keyStartM = String.format("wday[%d]time[0]startmin",i);
            String keyEndH = String.format("wday[%d]time[0]endhour",i);
            String keyEndM = String.format("wday[%d]time[0]endmin",i);
            jo.addProperty(keyStartH,tb.getStartHour());
            jo.addProperty(keyStartM,tb.getStartMin());
            jo.addProperty(keyEndH,tb.getEndHour());
            jo.addProperty(keyEndM,tb.getEndMin());
        }
        // The reply to 24840 is handled in processData, which ends the activity.
        sendParam(timingCam, 24840,jo.toString());
    }

    /**
     * Shows all seven rows, then fills only the first timingBeans.size() of them; rows past the
     * list keep their earlier text. A window of 09:05 to 17:00 is shown as "09:05 - 17:00" and
     * checked. The box is unchecked only when all four fields are zero.
     */
    void updateUI(){
        findViewById(R.id.id_constraintLayout_timing0).setVisibility(View.VISIBLE);
        findViewById(R.id.id_constraintLayout_timing1).setVisibility(View.VISIBLE);
        findViewById(R.id.id_constraintLayout_timing2).setVisibility(View.VISIBLE);
        findViewById(R.id.id_constraintLayout_timing3).setVisibility(View.VISIBLE);
        findViewById(R.id.id_constraintLayout_timing4).setVisibility(View.VISIBLE);
        findViewById(R.id.id_constraintLayout_timing5).setVisibility(View.VISIBLE);
        findViewById(R.id.id_constraintLayout_timing6).setVisibility(View.VISIBLE);
        for (int i = 0; i < timingBeans.size(); i++) {
            TimingBean tb = timingBeans.get(i);
            String time = String.format("%02d",tb.getStartHour())+":"+String.format("%02d",tb.getStartMin())
                    +" - "+String.format("%02d",tb.getEndHour())+":"+String.format("%02d",tb.getEndMin());
            boolean isChecked = !(tb.getStartHour()==0 && tb.getStartMin()==0 && tb.getEndHour()==0 && tb.getEndMin()==0);
            switch (i){
                case 0:
                    textTiming0.setText(time);
                    checkBoxTiming0.setChecked(isChecked);
                    break;
                case 1:
                    textTiming1.setText(time);
                    checkBoxTiming1.setChecked(isChecked);
                    break;
                case 2:
                    textTiming2.setText(time);
                    checkBoxTiming2.setChecked(isChecked);
                    break;
                case 3:
                    textTiming3.setText(time);
                    checkBoxTiming3.setChecked(isChecked);
                    break;
                case 4:
                    textTiming4.setText(time);
                    checkBoxTiming4.setChecked(isChecked);
                    break;
                case 5:
                    textTiming5.setText(time);
                    checkBoxTiming5.setChecked(isChecked);
                    break;
                case 6:
                    textTiming6.setText(time);
                    checkBoxTiming6.setChecked(isChecked);
                    break;
            }
        }
    }

    /**
     * Both parameters expect a JSON object as the reply. For 24839 the list is rebuilt from the
     * keys "sun" to "sat" in that order, so days absent from the reply are skipped and the list is
     * shorter.
     */
    void processData(int paramID,String response){
        JsonObject jo = JsonParser.parseString(response).getAsJsonObject();
        if(paramID == 24839){
            timingBeans.clear();
            String[] weekStr = {"sun","mon","tue","wed","thr","fri","sat"};
            int[] weekInt = {R.string.timingSettingText0,R.string.timingSettingText1,R.string.timingSettingText2,R.string.timingSettingText3,R.string.timingSettingText4,R.string.timingSettingText5,R.string.timingSettingText6};
            DialogUtils.getInstance().hideWaitingAlert();
            for (int i = 0; i < weekStr.length; i++) {
                if(jo.has(weekStr[i])){
                    // Only the first slot in each day's array is read, which matches the send side
                    // writing only time[0].
                    JsonElement firstEntry = jo.get(weekStr[i]).getAsJsonArray().get(0);
                    JsonObject entryObj = JsonParser.parseString(firstEntry.toString()).getAsJsonObject();
                    int starth = entryObj.get("starthour").getAsInt();
                    int startm = entryObj.get("startmin").getAsInt();
                    int endh = entryObj.get("endhour").getAsInt();
                    int endm = entryObj.get("endmin").getAsInt();
                    // The day label is the localized string at the same index in weekInt, and it
                    // is later used in the validation toast.
                    TimingBean tm = new TimingBean(getString(weekInt[i]),starth,startm,endh,endm);
                    timingBeans.add(tm);
                }
            }
            updateUI();
        }
        // The reply body is not inspected here; any 24840 reply for this camera is shown as
        // success.
        if(paramID == 24840){
            DialogUtils.getInstance().hideWaitingAlert();
            ToastUtils.shortToast(R.string.setUpSuccessfully);
            finish();
        }
    }

    /**
     * Replies for other cameras are ignored by comparing device IDs.
     */
    @Override
    public void sendParamCallback(String deviceID,int paramID,String response) {
        if(deviceID.equals(timingCam.getCamBean().getDeviceID())){
            processData(paramID,response);
        }
    }

    /**
     * The click has already toggled the box, so isChecked is the new state. Checking sets 00:00 -
     * 23:59, and unchecking sets 00:00 - 00:00, which updateUI then shows as unchecked.
     */
    void checkBoxClick(CheckBox checkBox,int i){
        // Until the device's reply has filled the list there is no day to change.
        if(i >= timingBeans.size()){
            return;
        }
        TimingBean tb = timingBeans.get(i);
        if(checkBox.isChecked()){
            tb.setStartHour(0);
            tb.setStartMin(0);
            tb.setEndHour(23);
            tb.setEndMin(59);
        }else {
            tb.setStartHour(0);
            tb.setStartMin(0);
            tb.setEndHour(0);
            tb.setEndMin(0);
        }
        updateUI();
    }

    /**
     * Seeds the popup with the day's current window through the shared fields. onOk writes the
     * chosen times into the same TimingBean captured here and redraws. A window that ends before
     * it starts is accepted here and only rejected later by sendTimingParam.
     */
    void showSelectTimeDialog(int i){
        if(i >= timingBeans.size()){
            return;
        }
        TimingBean tb = timingBeans.get(i);
        startH = tb.getStartHour();
        startM = tb.getStartMin();
        endH = tb.getEndHour();
        endM = tb.getEndMin();
        new XPopup.Builder(TimingSettingActivity.this)
                .asCustom(new TimeSelectPopupView(this).setTime(startH,startM,endH,endM).setListener(new TimeSelectPopupView.onOkClickListener() {
                    @Override
                    public void onOk(int startHour, int startMin, int endHour, int endMin) {
                        tb.setStartHour(startHour);
                        tb.setStartMin(startMin);
                        tb.setEndHour(endHour);
                        tb.setEndMin(endMin);
                        updateUI();
                    }
                }))
        .show();
    }

    /**
     * Row containers open the time popup and checkboxes go to checkBoxClick. Both pass the same 0
     * to 6 index that positions timingBeans.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_constraintLayout_timing0:
                showSelectTimeDialog(0);
                break;
            case R.id.id_constraintLayout_timing1:
                showSelectTimeDialog(1);
                break;
            case R.id.id_constraintLayout_timing2:
                showSelectTimeDialog(2);
                break;
            case R.id.id_constraintLayout_timing3:
                showSelectTimeDialog(3);
                break;
            case R.id.id_constraintLayout_timing4:
                showSelectTimeDialog(4);
                break;
            case R.id.id_constraintLayout_timing5:
                showSelectTimeDialog(5);
                break;
            case R.id.id_constraintLayout_timing6:
                showSelectTimeDialog(6);
                break;
            case R.id.checkbox_timing0:
                checkBoxClick(checkBoxTiming0,0);
                break;
            case R.id.checkbox_timing1:
                checkBoxClick(checkBoxTiming1,1);
                break;
            case R.id.checkbox_timing2:
                checkBoxClick(checkBoxTiming2,2);
                break;
            case R.id.checkbox_timing3:
                checkBoxClick(checkBoxTiming3,3);
                break;
            case R.id.checkbox_timing4:
                checkBoxClick(checkBoxTiming4,4);
                break;
            case R.id.checkbox_timing5:
                checkBoxClick(checkBoxTiming5,5);
                break;
            case R.id.checkbox_timing6:
                checkBoxClick(checkBoxTiming6,6);
                break;
        }
    }
}
