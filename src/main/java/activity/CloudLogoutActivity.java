/*
 * Shows the signed-in cloud account name and logs out through CloudStorageUtils when the logout
 * row is tapped, closing the screen in onSuccess.
 */
package activity;

import android.view.View;
import android.widget.TextView;

import com.selmelin.MrCam.R;

import common.BaseActivity;

import utils.CloudStorageUtils;

public class CloudLogoutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void initViewAndData() {
        TextView username=findViewById(R.id.textView_logout1);
        username.setText(CloudStorageUtils.getInstance().account);
        findViewById(R.id.id_linearLayout_logout2).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logout_cloud;
    }

    @Override
    public void onClick(View view) {
        // The logout row is the only registered click target, so every click here starts a logout.
        CloudStorageUtils.getInstance().logout(this,this);
    }

    @Override
    public void onSuccess(String tag, String response) {
        finish();
    }
}
