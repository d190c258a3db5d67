/*
 * Collects an email address and a password typed twice, checks them locally, then submits a
 * registration through CloudStorageUtils with this activity as listener. Each password field has
 * its own visibility flag and eye icon, toggled in onClick. On success the screen shows a toast
 * and returns result code 10086, which CloudLoginActivity uses to reload the saved credentials.
 */
package activity;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import utils.CloudStorageUtils;
import utils.CommonUtils;
import utils.ToastUtils;

public class CloudRegisterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imageVisible,imageVisibleAgain;
    private EditText editUser,editPwd,editPwdAgain;
    /**
     * Independent masking flags for the two password fields; both start true to match the masked
     * input and the invisible icons.
     */
    boolean isHide=true,isHideAgain=true;
    @Override
    public void initViewAndData() {
        HeaderBar headerBar=findViewById(R.id.headerBar_register);
        headerBar.setHeaderTitle(R.string.cloudStorageText18);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {

            }
        });
        editUser=findViewById(R.id.editText_user_register);
        editPwd=findViewById(R.id.editText_pwd_register1);
        editPwdAgain=findViewById(R.id.editText_pwd_register2);
        imageVisible=findViewById(R.id.imageView_password_visible_register1);
        imageVisibleAgain=findViewById(R.id.imageView_password_visible_register2);
        imageVisible.setOnClickListener(this);
        imageVisibleAgain.setOnClickListener(this);
        findViewById(R.id.button_register).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_register;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imageView_password_visible_register1:
                // Toggles the first password field between visible and masked input and swaps its
                // icon to match.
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
            case R.id.imageView_password_visible_register2:
                // The same toggle for the confirmation field, kept separate so each field can be
                // revealed on its own.
                if(isHideAgain){
                    isHideAgain=false;
                    editPwdAgain.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imageVisibleAgain.setImageResource(R.mipmap.icon_password_visible);
                }else{
                    isHideAgain=true;
                    editPwdAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imageVisibleAgain.setImageResource(R.mipmap.icon_password_invisible);
                }
                break;
            case R.id.button_register:
                // All three inputs are trimmed, so leading or trailing spaces never count toward
                // length or the match check.
                String username=editUser.getText().toString().trim();
                String pwd1=editPwd.getText().toString().trim();
                String pwd2=editPwdAgain.getText().toString().trim();
                if(username.length()==0){
                    ToastUtils.shortToast(R.string.cloudStorageText3);
                    return;
                }
                // The username must pass CommonUtils.isEmail before any password rule is checked.
                if(!CommonUtils.isEmail(username)){
                    ToastUtils.shortToast(R.string.cloudStorageText19);
                    return;
                }
                // Both entries must have at least 8 characters after trimming; for example "
                // abc12345 " trims to 8 characters and passes.
                if(pwd1.length()==0||pwd2.length()==0||pwd1.length()<8||pwd2.length()<8){
                    ToastUtils.shortToast(R.string.cloudStorageText4);
                    return;
                }
                // The comparison is exact and case-sensitive, so "Abc12345" and "abc12345" are
                // reported as a mismatch.
                if(!pwd1.equals(pwd2)){
                    ToastUtils.shortToast(R.string.cloudStorageText20);
                    return;
                }
                // Rejects a password for which CommonUtils.isNumeric or CommonUtils.isChar returns
                // true. This check runs last, so length and mismatch errors are shown first.
                if(CommonUtils.isNumeric(pwd1)||CommonUtils.isChar(pwd1)){
                    ToastUtils.shortToast(R.string.cloudStorageText21);
                    return;
                }
                //注册
                CloudStorageUtils.getInstance().register(username,pwd1,this,this);
                break;
        }
    }

    @Override
    public void onSuccess(String tag, String response) {
        ToastUtils.shortToast(R.string.cloudStorageText24);
        // Result code 10086 pairs with CloudLoginActivity's request code, which makes it call
        // readLocalInfo again.
        setResult(10086);
        finish();
    }
}
