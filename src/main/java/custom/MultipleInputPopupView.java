/*
 * Popup with two text fields, prefilled from setUserAndPwd, that hands their trimmed contents to
 * the listener when the confirm button is pressed; any other click just closes it. The values must
 * be set before the popup is created, since onCreate copies them into the fields only once.
 */
package custom;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lxj.xpopup.core.CenterPopupView;
import com.selmelin.MrCam.R;

public class MultipleInputPopupView extends CenterPopupView implements View.OnClickListener {

    private onOkClickListener listener;
    private EditText editUser, editPwd;
    private String user, pwd;

    public MultipleInputPopupView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        editUser = findViewById(R.id.editText_user);
        editUser.setText(user);
        editPwd = findViewById(R.id.editText_pwd);
        editPwd.setText(pwd);
        findViewById(R.id.button_cancel_input).setOnClickListener(this);
        findViewById(R.id.button_determine_input).setOnClickListener(this);
    }


    public MultipleInputPopupView setUserAndPwd(String user, String pwd) {
        this.user = user;
        this.pwd = pwd;
        return this;
    }

    public MultipleInputPopupView setListener(onOkClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_determine_input) {
            if (listener != null) {
                // Trimming strips leading and trailing spaces, so "  admin " reaches the listener
                // as "admin"; an empty field gives an empty string.
                listener.onOk(editUser.getText().toString().trim(), editPwd.getText().toString().trim());
            }
        }
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_multipleinputbox;
    }

    public interface onOkClickListener {
        void onOk(String user, String pwd);
    }
}
