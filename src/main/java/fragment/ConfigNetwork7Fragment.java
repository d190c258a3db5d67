/*
 * Shows the Wi-Fi credentials as a QR code each time the page becomes visible, and offers two
 * exits. One goes back into the host's page flow with -1. The other goes on to LAN device search,
 * after which the host activity is closed.
 */
package fragment;

import activity.AddNotConnectedActivity;
import activity.LanSearchActivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.google.gson.JsonObject;
import com.selmelin.MrCam.R;

import common.BaseFragment;

public class ConfigNetwork7Fragment extends BaseFragment implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_config_network7;
    }

    @Override
    public void initViewAndData() {
        fragmentView.findViewById(R.id.textView_no_beep_sound).setOnClickListener(this);
        fragmentView.findViewById(R.id.button_config_network7).setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The code is rebuilt on every show, so a name or password changed on an earlier page is
        // picked up.
        if (!hidden) {
            ImageView imageView = fragmentView.findViewById(R.id.imageView_wifi_qr_code);
            // Short keys s, p and t keep the JSON payload, and so the QR code, small. The t value
            // is a fixed string.
            JsonObject jo = new JsonObject();
            jo.addProperty("s", ((AddNotConnectedActivity) mActivity).getWifiName());
            jo.addProperty("p", ((AddNotConnectedActivity) mActivity).getWifiPwd());
            jo.addProperty("t", "23456");
            // Encoded synchronously on the UI thread as a 150 dp square converted to pixels.
            Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(jo.toString(), BGAQRCodeUtil.dp2px(mActivity, 150.0F));
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_no_beep_sound:
                //点击“响铃了，但无提示音”
                ((AddNotConnectedActivity) mActivity).switchToNextPage(this, -1);
                break;
            case R.id.button_config_network7:
                //点击“进入局域网搜索设备”
                Bundle bundle = new Bundle();
                // Handed to LanSearchActivity under the key "anim"; how it is used is up to that
                // activity.
                bundle.putInt("anim", 1);
                // The search screen is started before close, so leaving the setup flow follows its
                // launch.
                startNewActivity(LanSearchActivity.class, bundle);
                ((AddNotConnectedActivity) mActivity).close();
                break;
        }
    }
}
