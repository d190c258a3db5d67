package activity;

import com.selmelin.MrCam.R;

/**
 * TF card settings menu: the alarm settings' menu, with the row for the recording schedule of the same camera.
 */
public class TfCardSettingActivity extends AlarmSettingActivity {

    public TfCardSettingActivity() {
        titleRes = new int[]{R.string.timingSetting};
    }

    @Override
    public void itemOnclick(int position) {
        // TimingSettingActivity reads "index" from these extras.
        startNewActivity(TimingSettingActivity.class, bundle);
    }
}
