/*
 * Shows two arrowed rows, language and alarm notification, with sub texts read from SPUtils
 * preferences. initViewAndData builds the rows and the adapter. onResume and a tap on the
 * notification row both call updateSubText, which uses normalAdapter and so depends on
 * initViewAndData having run first. Tapping the language row opens MultilingualActivity, while
 * tapping the notification row flips the stored flag without leaving the screen.
 */
package activity;

import adapter.NormalAdapter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.NormalBean;

import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import utils.CommonUtils;
import utils.SPUtils;

/**
 * App settings: language and the in-app alarm notification. The sub texts are refreshed on every
 * resume, so changes made on the opened screens show on return.
 */
public class SystemSettingActivity extends BaseActivity implements NormalAdapter.itemOnclickInterface {
    private List<NormalBean> normalBeans = new ArrayList<>();
    private NormalAdapter normalAdapter;
    int[] titleRes = new int[]{R.string.multilingual, R.string.systemSettingText2};

    @Override
    public void initViewAndData() {
        HeaderBar headerBar = findViewById(R.id.headerBar_system_setting);
        headerBar.setHeaderTitle(R.string.systemSettingText1);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {

            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_system_setting);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        for (int title : titleRes) {
            NormalBean normalBean = new NormalBean();
            normalBean.setTextMain(getString(title));
            normalBean.setShowArrow(true);
            normalBeans.add(normalBean);
        }
        normalAdapter = new NormalAdapter(normalBeans, this);
        recyclerView.setAdapter(normalAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSubText();
    }

    void updateSubText() {
        SPUtils spUtils = SPUtils.getSPUtil(this);
        // The stored "language_set" value is used as an index into CommonUtils.lanStrings, so it
        // must lie within that array; when unset it reads as 0, the first entry.
        normalBeans.get(0).setTextSub(CommonUtils.lanStrings[spUtils.getInt("language_set", 0)]);
        // "alarm_toast" defaults to true, as BaseActivity.alarmNotice reads it.
        normalBeans.get(1).setTextSub(getString(spUtils.getBoolean("alarm_toast", true) ? R.string.systemSettingText3 : R.string.systemSettingText4));
        normalAdapter.notifyDataSetChanged();
    }

    @Override
    public void itemOnclick(int position) {
        switch (titleRes[position]) {
            case R.string.multilingual:
                startNewActivity(MultilingualActivity.class);
                break;
            case R.string.systemSettingText2:
                SPUtils spUtils = SPUtils.getSPUtil(this);
                // Reads with the same default of true, so the first tap on a fresh install stores
                // false.
                spUtils.putBoolean("alarm_toast", !spUtils.getBoolean("alarm_toast", true));
                // Refreshed at once because no other screen opens here, so onResume would not run.
                updateSubText();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_setting;
    }
}
