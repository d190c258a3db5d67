/*
 * Menu of ways to add a device; each tappable item opens a setup screen through the hosting
 * MainActivity with request code 1. The two configuration items both open AddNotConnectedActivity
 * with the same title and play_voice off, differing only in type: 0 for the Wi-Fi item, 1 for the
 * hotspot item. The search, scan and manual items each pair an image with a label, and both open
 * the same screen without extras.
 */
package fragment;

import activity.AddManuallyActivity;
import activity.AddNotConnectedActivity;
import activity.LanSearchActivity;
import activity.QRCodeActivity;

import android.os.Bundle;
import android.view.View;

import com.selmelin.MrCam.MainActivity;
import com.selmelin.MrCam.R;

import common.BaseFragment;

public class AddDeviceFragment extends BaseFragment implements View.OnClickListener {


    @Override
    public void initViewAndData() {
        fragmentView.findViewById(R.id.id_constraintLayout_config_wifi).setOnClickListener(this);
        fragmentView.findViewById(R.id.id_constraintLayout_config_ap_hotspot).setOnClickListener(this);
        fragmentView.findViewById(R.id.imageView_lan_search).setOnClickListener(this);
        fragmentView.findViewById(R.id.textView_lan_search).setOnClickListener(this);
        fragmentView.findViewById(R.id.textView_scan_qr_code).setOnClickListener(this);
        fragmentView.findViewById(R.id.imageView_add_device_scan_qr_code).setOnClickListener(this);
        fragmentView.findViewById(R.id.textView_add_manually).setOnClickListener(this);
        fragmentView.findViewById(R.id.imageView_add_manually).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Built for every click but passed on only for the two configuration items.
        Bundle bundle = new Bundle();
        // A click on a view not listed here does nothing. Each branch casts mActivity to
        // MainActivity, which throws ClassCastException if the fragment is hosted by another
        // activity.
        switch (v.getId()) {
            case R.id.id_constraintLayout_config_wifi:
                bundle.putInt("title", R.string.clockCamera);
                bundle.putInt("type", 0);
                bundle.putBoolean("play_voice", false);
                ((MainActivity) mActivity).startNewActivityForResult(AddNotConnectedActivity.class, 1, bundle);
                break;
            case R.id.id_constraintLayout_config_ap_hotspot:
                bundle.putInt("title", R.string.clockCamera);
                bundle.putInt("type", 1);
                bundle.putBoolean("play_voice", false);
                ((MainActivity) mActivity).startNewActivityForResult(AddNotConnectedActivity.class, 1, bundle);
                break;
            // Image and label share a case, so a tap on either opens the same screen.
            case R.id.imageView_lan_search:
            case R.id.textView_lan_search:
                ((MainActivity) mActivity).startNewActivityForResult(LanSearchActivity.class, 1);
                break;
            case R.id.textView_scan_qr_code:
            case R.id.imageView_add_device_scan_qr_code:
                ((MainActivity) mActivity).startNewActivityForResult(QRCodeActivity.class, 1);
                break;
            case R.id.imageView_add_manually:
            case R.id.textView_add_manually:
                ((MainActivity) mActivity).startNewActivityForResult(AddManuallyActivity.class, 1);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_device;
    }
}
