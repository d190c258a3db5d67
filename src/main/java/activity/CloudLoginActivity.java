/*
 * Drives the cloud-account login screen. initViewAndData wires the header, the country picker, the
 * password-visibility toggle and the login, register and forgot-password links, then readLocalInfo
 * fills in the saved credentials and saved country from SPUtils JSON entries. The chosen country
 * lives in the CloudStorageUtils singleton (selectCode, chName, enName, cloudAddress), and login,
 * register and forgot-password are blocked until enName is set. Login shows a waiting alert and
 * passes the credentials to CloudStorageUtils, with this activity as both context and listener.
 * Results from the country and register screens come back through onActivityResult.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import camera.CameraManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import utils.CloudStorageUtils;
import utils.CommonUtils;
import utils.DialogUtils;
import utils.SPUtils;
import utils.ToastUtils;

public class CloudLoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView textCountry;
    private ImageView imageVisible;
    private EditText editUser,editPwd;
    /**
     * Tracks whether the password field masks its text; it starts true to match the masked input
     * type and the invisible icon.
     */
    boolean isHide=true;
    @Override
    public void initViewAndData() {
        HeaderBar headerBar=findViewById(R.id.headerBar_login);
        headerBar.setHeaderTitle(R.string.cloudStorageText1);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {

            }
        });
        textCountry=findViewById(R.id.textView_login2);
        imageVisible=findViewById(R.id.imageView_password_visible_login);
        editUser=findViewById(R.id.editText_user_login);
        editPwd=findViewById(R.id.editText_pwd_login);
        textCountry.setOnClickListener(this);
        imageVisible.setOnClickListener(this);
        findViewById(R.id.button_login).setOnClickListener(this);
        findViewById(R.id.textView_login3).setOnClickListener(this);
        findViewById(R.id.textView_login4).setOnClickListener(this);
        // Must run after the views are looked up, because readLocalInfo writes into editUser,
        // editPwd and textCountry.
        readLocalInfo();
    }
    /**
     * Credentials are loaded only into an empty user field, so text already typed is kept; the
     * country part below runs on every call.
     */
    void readLocalInfo(){
        //获取本地记录的用户名和密码
        if(editUser.getText().toString().length()==0) {

            String loginJson = SPUtils.getSPUtil(this).getString(CloudStorageUtils.TAG_LOGIN, "");

            if (loginJson.length() != 0) {
                // The saved login entry must hold both the username and password keys; a missing
                // key makes get return null, and getAsString then fails.
                JsonObject jsonObject = JsonParser.parseString(loginJson).getAsJsonObject();
                editUser.setText(jsonObject.get(CloudStorageUtils.CLOUD_USERNAME).getAsString());
                editPwd.setText(jsonObject.get(CloudStorageUtils.CLOUD_PASSWORD).getAsString());
            }
        }
        //获取本地记录的国家码等信息
        String country=SPUtils.getSPUtil(this).getString(CloudStorageUtils.TAG_COUNTRY,"");
        if(country.length()!=0) {
            // The saved country entry holds code, chName and enName. Restoring them also sets
            // enName, which unlocks login, register and forgot-password in onClick.
            JsonObject jsonObject = JsonParser.parseString(country).getAsJsonObject();
            CloudStorageUtils.getInstance().selectCode = jsonObject.get("code").getAsString();
            CloudStorageUtils.getInstance().chName = jsonObject.get("chName").getAsString();
            CloudStorageUtils.getInstance().enName = jsonObject.get("enName").getAsString();
            // The code "CN" in any letter case selects the China server address, and every other
            // code selects the abroad address; for example "cn" gives CLOUD_CHINA_ADDRESS and "US"
            // gives CLOUD_ABROAD_ADDRESS.
            if (CloudStorageUtils.getInstance().selectCode.equalsIgnoreCase("CN"))
                CloudStorageUtils.getInstance().cloudAddress = CloudStorageUtils.CLOUD_CHINA_ADDRESS;
            else
                CloudStorageUtils.getInstance().cloudAddress = CloudStorageUtils.CLOUD_ABROAD_ADDRESS;
            // The label is the localized name, a plus sign, then the code; for example enName
            // "China" with code "CN" gives "China+CN". The Chinese name is used when
            // CommonUtils.isChinese() is true.
            String text = CommonUtils.isChinese() ? CloudStorageUtils.getInstance().chName+"+" + CloudStorageUtils.getInstance().selectCode : CloudStorageUtils.getInstance().enName+"+" + CloudStorageUtils.getInstance().selectCode;
            textCountry.setText(text);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_cloud;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.textView_login2:
                // Request code 2 pairs with the check in onActivityResult, which also expects
                // result code 2 back.
                startNewActivityForResult(CloudCountryActivity.class,2);
                break;
            case R.id.imageView_password_visible_login:
                // Each tap flips isHide and swaps both the input type and the eye icon, so the two
                // stay in step.
                if(isHide){
                    isHide=false;
                    editPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imageVisible.setImageResource(R.mipmap.icon_password_visible);
                }else{
                    isHide=true;
                    editPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imageVisible.setImageResource(R.mipmap.icon_password_invisible);
                }
                break;
            case R.id.button_login:
                // A null enName means no country has been chosen or restored yet.
                if(CloudStorageUtils.getInstance().enName==null){
                    ToastUtils.shortToast(R.string.cloudStorageText2);
                    return;
                }
                if(editUser.getText().toString().length()==0) {
                    ToastUtils.shortToast(R.string.cloudStorageText3);
                    return;
                }
                // Passwords shorter than 8 characters are rejected; unlike registration, the text
                // is not trimmed here, so spaces count toward the length.
                if(editPwd.getText().toString().length()<8){
                    ToastUtils.shortToast(R.string.cloudStorageText4);
                    return;
                }
                // The waiting alert is shown before the login request is handed to
                // CloudStorageUtils, which gets this activity as its listener.
                DialogUtils.getInstance().showWaitingAlert(this,R.string.loading);
                CloudStorageUtils.getInstance().loginCloudAccount(editUser.getText().toString(),editPwd.getText().toString(),this,this);
                break;
            case R.id.textView_login3://注册
                if(CloudStorageUtils.getInstance().enName==null){
                    ToastUtils.shortToast(R.string.cloudStorageText2);
                    return;
                }
                // Request code 10086 matches the setResult(10086) that CloudRegisterActivity
                // issues after a successful registration.
                startNewActivityForResult(CloudRegisterActivity.class,10086);
                break;
            case R.id.textView_login4://忘记密码
                if(CloudStorageUtils.getInstance().enName==null){
                    ToastUtils.shortToast(R.string.cloudStorageText2);
                    return;
                }
                startNewActivity(CloudForgetPwdActivity.class);
                break;
        }
    }

    @Override
    public void onSuccess(String tag, String response) {
        // Only the login tag is handled; replies with other tags are ignored.
        if(tag.equalsIgnoreCase(CloudStorageUtils.TAG_LOGIN)){
            // With extras, the screen reads the "index" extra and looks up that camera's
            // CloudBinding flag; without extras it shows a success toast and closes.
            Bundle bundle=this.getIntent().getExtras();
            if(bundle!=null) {
                int index = bundle.getInt("index");
                boolean bindCloud=CameraManager.getInstance().getCameraByIndex(index).CloudBinding;
            }
            else{
                ToastUtils.shortToast(R.string.cloudStorageText14);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 2. The label is rebuilt from the singleton's fields, so it shows
        // whatever country they now hold.
        if(requestCode==2&&resultCode==2){
            String text = CommonUtils.isChinese() ? CloudStorageUtils.getInstance().chName+"+" + CloudStorageUtils.getInstance().selectCode : CloudStorageUtils.getInstance().enName+"+" + CloudStorageUtils.getInstance().selectCode;
            textCountry.setText(text);
        }else if(requestCode==10086&&resultCode==10086){
            //注册完成 从本地读取账号密码
            readLocalInfo();
        }
    }
}
