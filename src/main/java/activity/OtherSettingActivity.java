/*
 * Shows and edits one camera's settings: a checkbox that sends a language value, push, buzzer and
 * a two-way stream profile choice. initViewAndData picks the camera from the intent's index, wires
 * the rows and checkboxes to onClick and sends three parameter queries through getOtherParam;
 * pulling to refresh sends them again. Replies arrive asynchronously through sendParamCallback,
 * which passes only this camera's replies to processData, where each command number updates its
 * own views or shows a success or failure toast. Changes go out from onClick as JSON bodies
 * through sendParam.
 */
package activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import camera.Camera;
import camera.CameraManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import utils.DialogUtils;
import utils.LogcatUtils;
import utils.PushUtils;
import utils.ToastUtils;

public class OtherSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Last language value shown or sent; 0 means the mute box is checked, and onClick sets 0 or 2
     * from that box.
     */
    private int language = 0;
    /**
     * Either 0 or 1, choosing which of the two profile marks is visible; seeded from
     * otherCam.enc_profile and then changed by the two profile rows.
     */
    private int enc_profile;
    /**
     * Last fn_custom5 from a 24577 reply; only the value 1 reveals the profile rows.
     */
    private int fn_custom5;
    /**
     * Camera looked up from the intent's index; every query, send and reply filter uses it, so the
     * activity must be started with those extras.
     */
    private Camera otherCam;
    private CheckBox checkBoxMute,checkBoxPush,checkBoxBuzzer;
    private  ImageView imageViewVoice1,imageViewVoice2,imageViewProfile1,imageViewProfile2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_setting;
    }

    @Override
    public void initViewAndData() {
        HeaderBar bar = findViewById(R.id.headerBar_other_setting);
        bar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {

            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bar.setHeaderTitle(bundle.getInt("title"));
            otherCam = CameraManager.getInstance().getCameraByIndex(bundle.getInt("index"));
        }

        SwipeRefreshLayout swipeRefresh = findViewById(R.id.id_swipeRefreshLayout_other_setting);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared after one second on its own timer, not when replies
                // arrive, while the queries are resent straight away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 1000);
                getOtherParam();
            }
        });

        checkBoxMute = findViewById(R.id.checkBox_otherSetting3);
        imageViewVoice1 = findViewById(R.id.imageView_otherSetting2);
        imageViewVoice2 = findViewById(R.id.imageView_otherSetting3);
        imageViewProfile1 = findViewById(R.id.imageView_otherSetting6);
        imageViewProfile2 = findViewById(R.id.imageView_otherSetting7);
        checkBoxPush = findViewById(R.id.checkBox_otherSetting1);
        checkBoxBuzzer = findViewById(R.id.checkBox_otherSetting2);
        findViewById(R.id.id_linearLayout_otherSetting1).setOnClickListener(this);
        findViewById(R.id.id_linearLayout_otherSetting2).setOnClickListener(this);
        findViewById(R.id.id_linearLayout_otherSetting3).setOnClickListener(this);
        findViewById(R.id.id_linearLayout_otherSetting6).setOnClickListener(this);
        findViewById(R.id.id_linearLayout_otherSetting7).setOnClickListener(this);
        checkBoxMute.setOnClickListener(this);
        checkBoxPush.setOnClickListener(this);
        checkBoxBuzzer.setOnClickListener(this);
        // Push state comes from the locally stored camera bean, not from a device query.
        checkBoxPush.setChecked(otherCam.getCamBean().isOpenPush());
        getOtherParam();
    }

    void getOtherParam() {
        // language, buzzer and camera option queries
        getParam(otherCam, 24775);
        getParam(otherCam, 24809);
        getParam(otherCam, 24577);
    }

    void updateLanguageUI(int lang) {
        // Only the mute box reflects the value: it is checked for 0 and cleared for 1, 2 or
        // anything else.
        language = lang;
        checkBoxMute.setChecked(lang == 0);
    }

    void processData(int cmd, String data) {
        // Any reply closes the waiting alert first, including the one opened by the push checkbox.
        DialogUtils.getInstance().hideWaitingAlert();
        // The data must be a JSON object; each command test below is separate, so a reply runs at
        // most the one branch that matches its number.
        JsonObject object = JsonParser.parseString(data).getAsJsonObject();
        if (cmd == 24594 && object.has("result")) {
            if (object.get("result").getAsInt() == 0) {
                ToastUtils.shortToast(R.string.setUpSuccessfully);
                // Result code 1 tells the launching screen the change took effect before this
                // screen closes.
                setResult(1);
                finish();
            } else {
                ToastUtils.shortToast(R.string.setUpFailed);
            }
        }

        if (cmd == 24775) {
            LogcatUtils.d(data);
            if (object.has("language")) {
                updateLanguageUI(object.get("language").getAsInt());
            }
        }

        if (cmd == 24809) {
            if (object.has("buzzer")) {

                // The buzzer heading and row stay hidden until a reply carries a buzzer key; then
                // 1 checks the box and any other value clears it.
                findViewById(R.id.textView_otherSetting1).setVisibility(View.VISIBLE);
                findViewById(R.id.id_linearLayout_otherSetting4).setVisibility(View.VISIBLE);
                int on = object.get("buzzer").getAsInt();
                checkBoxBuzzer.setChecked(on == 1);
             }
        }

        if (cmd == 24577) {
            if (object.has("fn_custom5")) {
                fn_custom5= object.get("fn_custom5").getAsInt();
                if (fn_custom5==1){
                    findViewById(R.id.id_linearLayout_otherSetting5).setVisibility(View.VISIBLE);
                    // The profile comes from the camera object's field rather than from the reply;
                    // 0 shows the first mark and 1 the second, while other values leave both marks
                    // as they were.
                    enc_profile = otherCam.enc_profile;
                    if (enc_profile==0){imageViewProfile1.setVisibility(View.VISIBLE);imageViewProfile2.setVisibility(View.GONE);}
                    if (enc_profile==1){imageViewProfile1.setVisibility(View.GONE);imageViewProfile2.setVisibility(View.VISIBLE);}
                }
             }
        }

        if (cmd == 24810 && object.has("result")) {
            if (object.get("result").getAsInt() == 0) {
                ToastUtils.shortToast(R.string.setUpSuccessfully);
            } else {
                ToastUtils.shortToast(R.string.setUpFailed);
            }
        }
        if (cmd == 24774) {
            DialogUtils.getInstance().hideWaitingAlert();
            if (object.has("result")) {
                if (object.get("result").getAsInt() == 0) {
                    ToastUtils.shortToast(R.string.setUpSuccessfully);
                } else {
                    ToastUtils.shortToast(R.string.setUpFailed);
                }
            }
        }
        if (cmd == 24804) {
            DialogUtils.getInstance().hideWaitingAlert();
            // The box is reset to the bean's stored push flag, so the user's tap is undone if that
            // flag did not change.
            checkBoxPush.setChecked(otherCam.getCamBean().isOpenPush());
        }
    }

    @Override
    public void sendParamCallback(String camID, int cmd, String data) {
        // Replies for other cameras that reach this callback are dropped.
        if (camID.equals(otherCam.getCamBean().getDeviceID())) {
            processData(cmd, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.checkBox_otherSetting3) {
            // Checked maps to language 0 and cleared to 2; for example, clearing the box sends
            // {"language":2} as command 24774.
            if (checkBoxMute.isChecked()) {
                language = 0;
            } else {
                language = 2;
            }
            JsonObject obj = new JsonObject();
            obj.addProperty("language", language);
            sendParam(otherCam, 24774, obj.toString());

        }

        // The language rows change only the local checkbox through updateLanguageUI, and the
        // profile rows only the marks and enc_profile.
        switch (v.getId()){
            case R.id.id_linearLayout_otherSetting1:
                updateLanguageUI(0);
                break;
            case R.id.id_linearLayout_otherSetting2:
                updateLanguageUI(1);
                break;
            case R.id.id_linearLayout_otherSetting3:
                updateLanguageUI(2);
                break;
            case R.id.id_linearLayout_otherSetting6:
                imageViewProfile1.setVisibility(View.VISIBLE);
                imageViewProfile2.setVisibility(View.GONE);
                enc_profile = 0;
                 break;
            case R.id.id_linearLayout_otherSetting7:
                imageViewProfile1.setVisibility(View.GONE);
                imageViewProfile2.setVisibility(View.VISIBLE);
                enc_profile = 1;
                break;

            case R.id.checkBox_otherSetting1:
                // The alert stays up until some reply reaches processData. A nonzero return from
                // sendToken or deleteToken leads to a push token request through PushUtils.
                DialogUtils.getInstance().showWaitingAlert(this, R.string.loading);
                if (checkBoxPush.isChecked()) {
                    if (otherCam.sendToken() != 0) {
                        PushUtils.getPushUtils().getPushToken(this);
                    }
                } else {
                    if (otherCam.deleteToken() != 0) {
                        PushUtils.getPushUtils().getPushToken(this);
                    }
                }
                break;
            case R.id.checkBox_otherSetting2:
                JsonObject obj = new JsonObject();
                // The new checked state goes out as buzzer 1 or 0; the 24810 reply only shows a
                // toast and does not re-read the box.
                obj.addProperty("buzzer", checkBoxBuzzer.isChecked() ? 1 : 0);
                sendParam(otherCam, 24810, obj.toString());
                break;

        }

    }
}
