/*
 * Shows and edits a camera's clock display settings: a weekend option, a date order, 12/24-hour
 * format, whether the clock shows, and three timed slots, each with an hour, a minute and an
 * on/off switch. initViewAndData picks the camera from the intent's "index" extra, wires the
 * views, and asks the camera for its parameters with code 24578. sendParamCallback copies that
 * reply into the int fields and the views. Each user change writes the new value into its field
 * and sends either the four general settings or one slot with code 24595. A reply to 24595 starts
 * another read, so the screen ends up showing what the camera holds.
 */
package activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import camera.Camera;
import camera.CameraManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import custom.ClockTimePopupView;

import utils.DialogUtils;
import utils.LogcatUtils;

public class ClockSettingActivity extends BaseActivity implements View.OnClickListener {
    private Camera clockCam;
    private CheckBox checkHour24,checkShowClock,checkSlot0,checkSlot1,checkSlot2;
    private TextView textWeekend,textTimeStyle,textSlot0Time,textSlot1Time,textSlot2Time;

    /**
     * Local mirror of the camera's values. They start at zero and are overwritten by each 24578
     * reply, so a send made before the first reply carries zeros for every field the user has not
     * just edited.
     */
    private int nz_weekend=0,time_style=0,time_format=0,nz_show=0,
            nz_hour0=0,nz_minute0=0,nz_hour1=0,nz_minute1=0,nz_hour2=0,nz_minute2=0;
    /**
     * Labels indexed directly by nz_weekend, in the same order as the options of the weekend
     * dialog. The camera's value is therefore used as an array index.
     */
    private int[] weekend={R.string.clockText2,R.string.clockText3};
    /**
     * Indexed by time_style, and also used as the option list of the date-order dialog. The picked
     * position is sent as time_style and later shown back from this same array.
     */
    private String[] timeStyle={"YY.MM.DD","MM.DD.YY"};

    @Override
    public void initViewAndData() {
        HeaderBar headerBar=findViewById(R.id.headerBar_clock_setting);
        headerBar.setHeaderTitle(R.string.clockText1);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {}
        });

        // All reads and sends on this screen go to the one camera chosen here from the shared
        // CameraManager by the "index" extra.
        Bundle bundle=this.getIntent().getExtras();
        if (bundle!=null){
            clockCam=CameraManager.getInstance().getCameraByIndex(bundle.getInt("index"));
        }

        SwipeRefreshLayout clockSwipe=findViewById(R.id.id_swipeRefreshLayout_clock_setting);
        clockSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared after a fixed second, not on the reply; the reply arrives
                // separately through sendParamCallback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clockSwipe.setRefreshing(false);
                    }
                }, 1000);
                getParam(clockCam,24578);
            }
        });

        checkHour24=findViewById(R.id.checkbox_clockSetting1);
        checkShowClock=findViewById(R.id.checkbox_clockSetting2);
        textWeekend=findViewById(R.id.textView_clockSetting1);
        textTimeStyle=findViewById(R.id.textView_clockSetting2);

        // Slot labels show 1, 2, 3 after the shared string, while the fields and the index sent to
        // the camera use 0, 1, 2.
        TextView textSlot0Label=findViewById(R.id.textView_clockSetting5);
        textSlot0Label.setText(getString(R.string.clockCamera)+"1");
        textSlot0Time=findViewById(R.id.textView_clockSetting5_1);
        checkSlot0=findViewById(R.id.checkbox_clockSetting5);

        TextView textSlot1Label=findViewById(R.id.textView_clockSetting6);
        textSlot1Label.setText(getString(R.string.clockCamera)+"2");
        textSlot1Time=findViewById(R.id.textView_clockSetting6_1);
        checkSlot1=findViewById(R.id.checkbox_clockSetting6);

        TextView textSlot2Label=findViewById(R.id.textView_clockSetting7);
        textSlot2Label.setText(getString(R.string.clockCamera)+"3");
        textSlot2Time=findViewById(R.id.textView_clockSetting7_1);
        checkSlot2=findViewById(R.id.checkbox_clockSetting7);

        // Tapping a row opens a picker dialog. The checkboxes registered below send their change
        // at once.
        findViewById(R.id.id_linearLayout_clockSetting1).setOnClickListener(this);
        findViewById(R.id.id_linearLayout_clockSetting2).setOnClickListener(this);
        findViewById(R.id.id_linearLayout_clockSetting5).setOnClickListener(this);
        findViewById(R.id.id_linearLayout_clockSetting6).setOnClickListener(this);
        findViewById(R.id.id_linearLayout_clockSetting7).setOnClickListener(this);

        checkHour24.setOnClickListener(this);
        checkShowClock.setOnClickListener(this);
        checkSlot0.setOnClickListener(this);
        checkSlot1.setOnClickListener(this);
        checkSlot2.setOnClickListener(this);

        // Initial read. The views keep their layout defaults until the reply fills them.
        getParam(clockCam,24578);
    }


    /**
     * Sends all four general settings together, so changing one also resends the other three from
     * the fields. Every payload built in this class carries "mode" 1.
     */
    void sendTotalParam(){
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("mode",1);
        jsonObject.addProperty("nz_weekend",nz_weekend);
        jsonObject.addProperty("time_style",time_style);
        jsonObject.addProperty("time_format",time_format);
        jsonObject.addProperty("nz_show",nz_show);
        sendParam(clockCam,24595,jsonObject.toString());
    }
    
    /**
     * Sends one slot: index 0, 1 or 2 picks which hour and minute fields go in, and check becomes
     * nz_switch 1 or 0; any other index sends no hour or minute. For example,
     * sendTimeParam(1,true) with nz_hour1=7 and nz_minute1=30 sends
     * {"mode":1,"index":1,"nz_hour":7,"nz_minute":30,"nz_switch":1}.
     */
    void sendTimeParam(int index,boolean check){
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("mode",1);
        jsonObject.addProperty("index",index);

        switch (index){
            case 0:
                jsonObject.addProperty("nz_hour",nz_hour0);
                jsonObject.addProperty("nz_minute",nz_minute0);
                break;
            case 1:
                jsonObject.addProperty("nz_hour",nz_hour1);
                jsonObject.addProperty("nz_minute",nz_minute1);
                break;
            case 2:
                jsonObject.addProperty("nz_hour",nz_hour2);
                jsonObject.addProperty("nz_minute",nz_minute2);
                break;
        }

        jsonObject.addProperty("nz_switch",check?1:0);

        sendParam(clockCam,24595,jsonObject.toString());
    }

    @Override
    public void sendParamCallback(String uid, int code, String params) {
        // The callback can receive replies for other devices, so the device id is compared first.
        // Only the camera opened here updates this screen.
        if (uid.equals(clockCam.getCamBean().getDeviceID())){
            // A read reply closes the waiting dialog and copies the values into the fields and
            // views.
            if (code==24578){
                LogcatUtils.d(params);
                DialogUtils.getInstance().hideWaitingAlert();
                JsonObject jsonObject= JsonParser.parseString(params).getAsJsonObject();
                // Each of the four general settings is applied only when its key is present; a
                // reply without one keeps the previous field and view.
                if (jsonObject.has("nz_weekend")){
                    nz_weekend=jsonObject.get("nz_weekend").getAsInt();
                    textWeekend.setText(weekend[nz_weekend]);
                }
                if (jsonObject.has("time_style")){
                    time_style=jsonObject.get("time_style").getAsInt();
                    textTimeStyle.setText(timeStyle[time_style]);
                }
                if (jsonObject.has("time_format")){
                    time_format=jsonObject.get("time_format").getAsInt();
                    checkHour24.setChecked(time_format==1);
                }
                if (jsonObject.has("nz_show")){
                    nz_show=jsonObject.get("nz_show").getAsInt();
                    checkShowClock.setChecked(nz_show==1);
                }

                // In the reply, slot values carry a 0..2 suffix. sendTimeParam sends them
                // unsuffixed, with a separate "index".
                nz_hour0=jsonObject.get("nz_hour0").getAsInt();
                nz_minute0=jsonObject.get("nz_minute0").getAsInt();
                int nz_switch0=jsonObject.get("nz_switch0").getAsInt();
                // Zero-padded, so hour 7 and minute 5 show as "07:05".
                textSlot0Time.setText(String.format("%02d:%02d",nz_hour0,nz_minute0));
                checkSlot0.setChecked(nz_switch0==1);

                nz_hour1=jsonObject.get("nz_hour1").getAsInt();
                nz_minute1=jsonObject.get("nz_minute1").getAsInt();
                int nz_switch1=jsonObject.get("nz_switch1").getAsInt();
                textSlot1Time.setText(String.format("%02d:%02d",nz_hour1,nz_minute1));
                checkSlot1.setChecked(nz_switch1==1);

                nz_hour2=jsonObject.get("nz_hour2").getAsInt();
                nz_minute2=jsonObject.get("nz_minute2").getAsInt();
                int nz_switch2=jsonObject.get("nz_switch2").getAsInt();
                textSlot2Time.setText(String.format("%02d:%02d",nz_hour2,nz_minute2));
                checkSlot2.setChecked(nz_switch2==1);
            }

            // Once a write is acknowledged, the settings are read again so the view matches the
            // camera's stored state rather than the local edit.
            if (code==24595){
                getParam(clockCam,24578);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkbox_clockSetting1:
                // A checkbox has already toggled by the time onClick runs, so isChecked() returns
                // the new state, and that state is what gets sent.
                time_format=checkHour24.isChecked()?1:0;
                sendTotalParam();
                break;

            case R.id.checkbox_clockSetting2:
                nz_show=checkShowClock.isChecked()?1:0;
                sendTotalParam();
                break;

            // Toggling a slot's checkbox sends only its switch; the hour and minute sent are
            // whatever the fields already hold.
            case R.id.checkbox_clockSetting5:
                if (checkSlot0.isChecked()){
                    sendTimeParam(0,true);
                }else {
                    sendTimeParam(0,false);
                }
                break;

            case R.id.checkbox_clockSetting6:
                if (checkSlot1.isChecked()){
                    sendTimeParam(1,true);
                }else {
                    sendTimeParam(1,false);
                }
                break;

            case R.id.checkbox_clockSetting7:
                if (checkSlot2.isChecked()){
                    sendTimeParam(2,true);
                }else {
                    sendTimeParam(2,false);
                }
                break;

            case R.id.id_linearLayout_clockSetting1:
                // Built from the same two strings as the weekend array, so the chosen position is
                // exactly the value sent as nz_weekend.
                String[] weekend={getString(R.string.clockText2),getString(R.string.clockText3)};
                DialogUtils.getInstance().showOptionDialog(this, getString(R.string.clockText6), weekend, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        nz_weekend=position;
                        sendTotalParam();
                    }
                });
                break;

            case R.id.id_linearLayout_clockSetting2:
                DialogUtils.getInstance().showOptionDialog(this, getString(R.string.clockText7), timeStyle, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        time_style=position;
                        sendTotalParam();
                    }
                });
                break;

            case R.id.id_linearLayout_clockSetting5:
                // The popup opens at the slot's current time. Confirming stores the new time and
                // sends it with nz_switch 1, so picking a time also turns the slot on; the
                // checkbox follows on the re-read after the write.
                new XPopup.Builder(this)
                        .asCustom(new ClockTimePopupView(this)
                                .setTime(nz_hour0,nz_minute0)
                                .setListener(new ClockTimePopupView.onOkClickListener() {
                                    @Override
                                    public void onOk(int hour, int minute) {
                                        nz_hour0=hour;
                                        nz_minute0=minute;
                                        sendTimeParam(0,true);
                                    }
                                })
                        )
                        .show();
                break;

            case R.id.id_linearLayout_clockSetting6:
                // Same flow as the first slot, for slot index 1.
                new XPopup.Builder(this)
                        .asCustom(new ClockTimePopupView(this)
                                .setTime(nz_hour1,nz_minute1)
                                .setListener(new ClockTimePopupView.onOkClickListener() {
                                    @Override
                                    public void onOk(int hour, int minute) {
                                        nz_hour1=hour;
                                        nz_minute1=minute;
                                        sendTimeParam(1,true);
                                    }
                                })
                        )
                        .show();
                break;

            case R.id.id_linearLayout_clockSetting7:
                // Same flow as the first slot, for slot index 2.
                new XPopup.Builder(this)
                        .asCustom(new ClockTimePopupView(this)
                                .setTime(nz_hour2,nz_minute2)
                                .setListener(new ClockTimePopupView.onOkClickListener() {
                                    @Override
                                    public void onOk(int hour, int minute) {
                                        nz_hour2=hour;
                                        nz_minute2=minute;
                                        sendTimeParam(2,true);
                                    }
                                })
                        )
                        .show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clock_setting;
    }
}
