/*
 * Resets a cloud account password using a verification code requested for an email. The user field
 * is prefilled from the saved login. The button validates the email, password and code before
 * calling resetPassword, and the code text sends a request only when no countdown is running.
 * After a code reply, a 60-tick Timer relabels the code text once a second; after a reset reply
 * the screen closes. countTimer and secondsLeft are the shared state that blocks repeat code
 * requests, and the countdown is stopped on back, on reset and in onDestroy.
 */
package activity;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import java.util.Timer;
import java.util.TimerTask;

import utils.CloudStorageUtils;
import utils.CommonUtils;
import utils.SPUtils;
import utils.ToastUtils;

public class CloudForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText editUser,editPwd,editVerification;
    private TextView textVerification;
    private ImageView imageVisible;
    /**
     * True while the password is masked; flipped by the eye icon.
     */
    boolean isHide=true;
    /**
     * Seconds remaining in the current countdown. A nonzero value blocks another code request.
     */
    private int secondsLeft=0;

    private Timer countTimer;

    @Override
    public void initViewAndData() {
        HeaderBar headerBar=findViewById(R.id.headerBar_forget_pwd);
        headerBar.setHeaderTitle(R.string.cloudStorageText6);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                // Stops the timer before closing so no further label updates are posted.
                stopCountdown();
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {}
        });

        editUser=findViewById(R.id.editText_user_forget);
        editPwd=findViewById(R.id.editText_pwd_forget);
        editVerification=findViewById(R.id.editText_forget_verification_code);
        imageVisible=findViewById(R.id.imageView_password_visible_forget);
        textVerification=findViewById(R.id.textView_get_verification_code);
        imageVisible.setOnClickListener(this);
        textVerification.setOnClickListener(this);

        findViewById(R.id.button_forget_pwd).setOnClickListener(this);

        // Prefills the email from the login JSON stored under TAG_LOGIN, read from its
        // CLOUD_USERNAME key, when one is saved.
        if (editUser.getText().toString().length()==0){
            String loginJson=SPUtils.getSPUtil(this).getString(CloudStorageUtils.TAG_LOGIN,"");
            if (loginJson.length()!=0){
                JsonObject jsonObject= JsonParser.parseString(loginJson).getAsJsonObject();
                editUser.setText(jsonObject.get(CloudStorageUtils.CLOUD_USERNAME).getAsString());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_forget_pwd:
                String user=editUser.getText().toString().trim();
                String pwd=editPwd.getText().toString().trim();
                String verification=editVerification.getText().toString().trim();

                // The checks run in order and the first failure shows its toast and stops: empty
                // email, not an email, password shorter than 8, password flagged by isNumeric or
                // isChar, then empty code.
                if (user.length()==0){
                    ToastUtils.shortToast(R.string.cloudStorageText3);
                    return;
                }

                if (!CommonUtils.isEmail(user)){
                    ToastUtils.shortToast(R.string.cloudStorageText19);
                    return;
                }

                if (pwd.length()<8){
                    ToastUtils.shortToast(R.string.cloudStorageText4);
                    return;
                }

                if (CommonUtils.isNumeric(pwd) || CommonUtils.isChar(pwd)){
                    ToastUtils.shortToast(R.string.cloudStorageText21);
                    return;
                }

                if (verification.length()==0){
                    ToastUtils.shortToast(R.string.cloudStorageText25);
                    return;
                }

                // Both callback arguments are this activity; success arrives in onSuccess with
                // TAG_RESET_PASSWORD.
                CloudStorageUtils.getInstance().resetPassword(user,pwd,verification,this,this);
                break;

            case R.id.imageView_password_visible_forget:
                if (isHide){
                    isHide=false;
                    // Unmasking sets only the visible-password variation; masking restores the
                    // text class together with the password variation.
                    editPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imageVisible.setImageResource(R.mipmap.icon_password_visible);
                }else {
                    isHide=true;
                    editPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imageVisible.setImageResource(R.mipmap.icon_password_invisible);
                }
                break;

            case R.id.textView_get_verification_code:
                String email=editUser.getText().toString().trim();

                if (email.length()==0){
                    ToastUtils.shortToast(R.string.cloudStorageText3);
                    return;
                }

                if (!CommonUtils.isEmail(email)){
                    ToastUtils.shortToast(R.string.cloudStorageText19);
                    return;
                }

                // A live timer or a nonzero count ignores the tap. Both are clear only before any
                // countdown or after one has reached zero.
                if (countTimer!=null || secondsLeft!=0){
                    return;
                }

                CloudStorageUtils.getInstance().getVerificationCode(email,this,this);
                break;
        }
    }

    /**********************方法************************/
    void startCountdown(){
        // A countdown still running is replaced, so only one task counts.
        stopCountdown();
        // With a delay of 0, the first tick runs at once and shows "59 s". The sixtieth tick shows
        // "0 s", which the UI post then replaces with the request label.
        secondsLeft=60;
        // After stopCountdown the field is always null, so each countdown gets a new Timer; a
        // cancelled java.util.Timer cannot schedule again.
        if (countTimer==null){
            countTimer=new Timer();
        }
        countTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The count is changed on the timer thread, and the label is updated on the UI
                // thread. The task ends at zero, which the posted check reads from its own tick.
                secondsLeft=secondsLeft-1;
                String text=secondsLeft+" s";
                boolean end=secondsLeft==0;
                if (end){
                    // This is the task's own cancel. The Timer itself stays alive until
                    // stopCountdown, posted to the UI thread, cancels it.
                    cancel();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textVerification.setText(text);
                        if (end){
                            stopCountdown();
                            textVerification.setText(R.string.cloudStorageText27);
                        }
                    }
                });
            }
        },0,1000);
    }

    /**
     * Does nothing when no timer exists, so back, reset and onDestroy can each call it. It leaves
     * secondsLeft as it is.
     */
    void stopCountdown(){
        if( countTimer != null ) {
            countTimer.cancel();
            countTimer = null;
        }
    }



    @Override
    protected void onDestroy() {
        // Stops the timer so its task posts no label updates after the activity is gone.
        stopCountdown();
        super.onDestroy();
    }

    /**********************回调************************/
    @Override
    public void onSuccess(String tag, String message) {
        // Code sent: confirm it and start the countdown that blocks another request.
        if (tag.equalsIgnoreCase(CloudStorageUtils.TAG_CODE)){
            ToastUtils.shortToast(R.string.cloudStorageText28);
            startCountdown();
        }

        // Password reset: stop any countdown and close the screen.
        if (tag.equalsIgnoreCase(CloudStorageUtils.TAG_RESET_PASSWORD)){
            ToastUtils.shortToast(R.string.cloudStorageText29);
            stopCountdown();
            finish();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_forget_pwd;
    }

}
