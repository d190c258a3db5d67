/*
 * Builds a menu from titleRes, one arrowed row per string resource, and opens the matching screen
 * when a row is tapped. The extras the screen was started with are passed on to that screen.
 * titleRes and bundle are package-visible, so a subclass can replace the rows and reuse the same
 * extras.
 */
package activity;

import adapter.NormalAdapter;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.NormalBean;

import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm settings menu. Its row opens the mail settings of the same camera.
 */
public class AlarmSettingActivity extends BaseActivity implements NormalAdapter.itemOnclickInterface {
    /**
     * The launching extras, kept so itemOnclick can forward them; null when the screen was started
     * without extras.
     */
    Bundle bundle;
    private List<NormalBean> normalBeans = new ArrayList<>();
    int[] titleRes = new int[]{R.string.alarmSettingMail};

    @Override
    public void initViewAndData() {
        HeaderBar headerBar = findViewById(R.id.headerBar_alarm_setting);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {

            }
        });
        bundle = getIntent().getExtras();
        if (bundle != null) {
            headerBar.setHeaderTitle(bundle.getInt("title"));
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_alarm_setting);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows appear in titleRes order, which is how itemOnclick maps a tapped position back to
        // its title.
        for (int title : titleRes) {
            NormalBean normalBean = new NormalBean();
            normalBean.setTextMain(getString(title));
            normalBean.setShowArrow(true);
            normalBeans.add(normalBean);
        }
        recyclerView.setAdapter(new NormalAdapter(normalBeans, this));
    }

    @Override
    public void itemOnclick(int position) {
        // The extras keep "index" and get the row's title, as MailSettingActivity reads both.
        bundle.putInt("title", titleRes[position]);
        // Switching on the resource ID rather than on the position keeps each row tied to its
        // target if titleRes is reordered.
        switch (titleRes[position]) {
            case R.string.alarmSettingMail:
                startNewActivity(MailSettingActivity.class, bundle);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_setting;
    }
}
