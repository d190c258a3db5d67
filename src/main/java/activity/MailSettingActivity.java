/*
 * Edits the mail notification settings of one camera, chosen by the "index" extra from
 * CameraManager. The current settings are requested with parameter 24578, at start and on each
 * swipe refresh. Replies reach sendParamCallback, which keeps only those for this camera and
 * passes them to processData, where 24578 fills the form. Saving packs the form into JSON and
 * sends it as parameter 24592; a result of 0 shows success and closes the page. The checkbox shows
 * or hides the user and password rows and decides whether they are sent.
 */
package activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bean.OptionBean;

import camera.Camera;
import camera.CameraManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import utils.DialogUtils;
import utils.ToastUtils;

public class MailSettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout linearUser, linearPwd;
    private CheckBox mailCheckBox;
    private EditText editSender, editServer, editPort, editSsl, editUser, editPwd, editReceiver1, editReceiver2, editReceiver3, editReceiver4;
    private Camera mailCam;
    /**
     * The order matters: the device's mailssl value is used as a position here, so 0 is "NONE", 1
     * is "SSL" and 2 is "TLS".
     */
    private String[] ssl_param = {
            "NONE", "SSL", "TLS"
    };
    /**
     * Filled once by loadData with one OptionBean per ssl_param entry, each holding its position
     * and label.
     */
    private List<OptionBean> sslList = new ArrayList<>();
    @Override
    public void initViewAndData() {
        HeaderBar headerBar = findViewById(R.id.headerBar_mail_setting);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {

            }
        });

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            headerBar.setHeaderTitle(bundle.getInt("title"));
            // Without extras mailCam stays null, yet getParam and sendParamCallback both use it.
            mailCam = CameraManager.getInstance().getCameraByIndex(bundle.getInt("index"));
        }

        SwipeRefreshLayout mailSwipe = findViewById(R.id.id_swipeRefreshLayout_mail_setting);
        mailSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched off after 1000 ms whether or not the device has replied.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mailSwipe.setRefreshing(false);
                    }
                },1000);
                getParam(mailCam,24578);
            }
        });

        // Must run before any reply arrives, because processData looks labels up in sslList; a
        // second call would append duplicates.
        loadData();

        editSender = findViewById(R.id.editText_mailSetting1);
        editServer = findViewById(R.id.editText_mailSetting2);
        editPort = findViewById(R.id.editText_mailSetting3);
        editSsl = findViewById(R.id.editText_mailSetting4);
        editUser = findViewById(R.id.editText_mailSetting5);
        editPwd = findViewById(R.id.editText_mailSetting6);
        editReceiver1 = findViewById(R.id.editText_mailSetting7);
        editReceiver2 = findViewById(R.id.editText_mailSetting8);
        editReceiver3 = findViewById(R.id.editText_mailSetting9);
        editReceiver4 = findViewById(R.id.editText_mailSetting10);
        mailCheckBox = findViewById(R.id.checkBox_mailSetting);
        linearUser = findViewById(R.id.id_linearLayout_mailSetting_user);
        linearPwd = findViewById(R.id.id_linearLayout_mailSetting_pwd);

        mailCheckBox.setOnClickListener(this);
        findViewById(R.id.button_mailSetting).setOnClickListener(this);

        // Sent only after every field is found, since the reply is written straight into them.
        getParam(mailCam, 24578);
    }

    /**
     * Builds sslList from ssl_param, keeping positions so that entry i holds label i.
     */
    void loadData(){
        for (int i = 0; i < ssl_param.length; i++) {
            sslList.add(new OptionBean(i, ssl_param[i]));
        }
    }

    void processData(int paramID, String param) {
        // The reply must be a JSON object, or parsing throws; each member is applied only if
        // present, so missing keys leave the field as it was.
        JsonObject jsonObject = JsonParser.parseString(param).getAsJsonObject();
        // mail configuration read back from the device
        if (paramID == 24578) {
            if (jsonObject.has("mail_sender")) {
                String sender = jsonObject.get("mail_sender").getAsString();
                editSender.setText(sender);
            }
            if (jsonObject.has("mail_svr")) {
                String svr = jsonObject.get("mail_svr").getAsString();
                editServer.setText(svr);
            }
            if (jsonObject.has("mail_port")) {
                String port = jsonObject.get("mail_port").getAsString();
                editPort.setText(port);
            }
            if (jsonObject.has("mailssl")) {
                // The value is used as a list position, so anything outside 0 to 2 makes get
                // throw.
                int ssl = jsonObject.get("mailssl").getAsInt();
                OptionBean bean = sslList.get(ssl);
                editSsl.setText(bean.getOpStr());
            }
            if (jsonObject.has("mail_user")) {
                String user = jsonObject.get("mail_user").getAsString();
                editUser.setText(user);
                // An empty user name is taken to mean no login: the checkbox is cleared and both
                // credential rows are hidden.
                if(TextUtils.isEmpty(user)){
                    mailCheckBox.setChecked(false);
                    linearUser.setVisibility(View.GONE);
                    linearPwd.setVisibility(View.GONE);
                }else {
                    mailCheckBox.setChecked(true);
                    linearUser.setVisibility(View.VISIBLE);
                    linearPwd.setVisibility(View.VISIBLE);
                }
            }
            if (jsonObject.has("mail_pwd")) {
                String pwd = jsonObject.get("mail_pwd").getAsString();
                editPwd.setText(pwd);
            }
            if (jsonObject.has("mail_receiver1")) {
                String receiver1 = jsonObject.get("mail_receiver1").getAsString();
                editReceiver1.setText(receiver1);
            }
            if (jsonObject.has("mail_receiver2")) {
                String receiver2 = jsonObject.get("mail_receiver2").getAsString();
                editReceiver2.setText(receiver2);
            }
            if (jsonObject.has("mail_receiver3")) {
                String receiver3 = jsonObject.get("mail_receiver3").getAsString();
                editReceiver3.setText(receiver3);
            }
            if (jsonObject.has("mail_receiver4")) {
                String receiver4 = jsonObject.get("mail_receiver4").getAsString();
                editReceiver4.setText(receiver4);
            }
        }
        // reply to saving the mail configuration
        if (paramID == 24592) {
            DialogUtils.getInstance().hideWaitingAlert();
            if (jsonObject.has("result")) {
                int result = jsonObject.get("result").getAsInt();
                // Only 0 counts as success; without a "result" member no toast is shown and the
                // page stays open.
                if (result == 0) {
                    ToastUtils.shortToast(R.string.setUpSuccessfully);
                    finish();
                }else {
                    ToastUtils.shortToast(R.string.setUpFailed);
                }
            }
        }
    }

    @Override
    public void sendParamCallback(String deviceID, int paramID, String param) {
        // Replies are matched by device id, so answers for other cameras are ignored.
        if (deviceID.equals(mailCam.getCamBean().getDeviceID())) {
            DialogUtils.getInstance().hideWaitingAlert();
            processData(paramID, param);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_mailSetting:
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("sender",editSender.getText().toString().trim());
                jsonObject.addProperty("svr",editServer.getText().toString().trim());
                jsonObject.addProperty("smtpport",editPort.getText().toString().trim());
                // The SSL field holds the label filled in by processData, so the text such as
                // "TLS" is sent, not its position.
                jsonObject.addProperty("ssl",editSsl.getText().toString().trim());
                // A cleared checkbox sends an empty user and password, which turns the login off.
                jsonObject.addProperty("user",mailCheckBox.isChecked() ? editUser.getText().toString().trim() : "");
                jsonObject.addProperty("pwd",mailCheckBox.isChecked() ? editPwd.getText().toString().trim() : "");
                jsonObject.addProperty("receiver1",editReceiver1.getText().toString().trim());
                jsonObject.addProperty("receiver2",editReceiver2.getText().toString().trim());
                jsonObject.addProperty("receiver3",editReceiver3.getText().toString().trim());
                jsonObject.addProperty("receiver4",editReceiver4.getText().toString().trim());
                // The device's reply comes back through sendParamCallback and is handled by the
                // 24592 branch of processData.
                sendParam(mailCam,24592,jsonObject.toString());
                break;
            case R.id.checkBox_mailSetting:
                // A CheckBox has already toggled its state when the click listener runs, so
                // isChecked gives the new state.
                if (mailCheckBox.isChecked()) {
                    linearUser.setVisibility(View.VISIBLE);
                    linearPwd.setVisibility(View.VISIBLE);
                }else {
                    linearUser.setVisibility(View.GONE);
                    linearPwd.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mail_setting;
    }
}
