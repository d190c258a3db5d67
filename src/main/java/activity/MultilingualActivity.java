/*
 * Lets the user pick the app language from CommonUtils.lanStrings, with the saved "language_set"
 * position marked at start. Tapping a row only moves the selection in memory. Save stores that
 * position, applies it through CommonUtils.setAppLanguage, opens MainActivity in a fresh task and
 * ends the process.
 */
package activity;

import adapter.MultilingualAdapter;

import android.content.Intent;
import android.os.Process;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.MultilingualBean;

import com.selmelin.MrCam.MainActivity;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import utils.CommonUtils;
import utils.SPUtils;

public class MultilingualActivity extends BaseActivity {
    private RecyclerView recyclerMultilingual;
    List<MultilingualBean> beanList = new ArrayList<>();
    /**
     * Position in CommonUtils.lanStrings of the chosen language; it starts at the saved value, 0
     * if none is stored.
     */
    int lanIndex;

    @Override
    public void initViewAndData() {
        HeaderBar headerBar = findViewById(R.id.headerBar_multilingual);
        headerBar.setHeaderTitle(R.string.multilingual);
        headerBar.setRightBtnTitle(R.string.save);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {
                //保存选择的语言
                SPUtils.getSPUtil(MultilingualActivity.this).putInt("language_set",lanIndex);
                //重新启动应用
                CommonUtils.setAppLanguage(MultilingualActivity.this);   //通知程序变换语言
                Intent intent = new Intent(MultilingualActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); //在一个新的任务中为活动创建新实例 打开操作之前清除任务中的所有活动
                startActivity(intent);
                // The process is ended right after the new task is requested, so the app starts
                // again only through the new MainActivity.
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        });
        recyclerMultilingual = findViewById(R.id.recycler_multilingual);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerMultilingual.setLayoutManager(manager);
        lanIndex = SPUtils.getSPUtil(this).getInt("language_set",0);
        for (int i = 0; i < CommonUtils.lanStrings.length; i++) {
            MultilingualBean bean;
            // Exactly one row is marked when the saved position is within the list; a stored value
            // outside it marks none.
            if(lanIndex == i){
                bean = new MultilingualBean(CommonUtils.lanStrings[i],true);
            }else {
                bean = new MultilingualBean(CommonUtils.lanStrings[i],false);
            }
            beanList.add(bean);
        }
        MultilingualAdapter mAdapter = new MultilingualAdapter(beanList);
        recyclerMultilingual.setAdapter(mAdapter);
        mAdapter.setItemOnclickInterface(new MultilingualAdapter.itemOnclickInterface() {
            @Override
            public void itemOnclick(int index) {
                // Single choice: tapping row 2 of three leaves rows 0 and 1 cleared and only row 2
                // selected.
                for (int i = 0; i < beanList.size(); i++) {
                    MultilingualBean bean = beanList.get(i);
                    if(i == index){
                        bean.setSelected(true);
                    }else {
                        bean.setSelected(false);
                    }
                }
                // Only held in memory; nothing is stored until Save, so going back discards the
                // choice.
                lanIndex = index;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_multilingual;
    }
}
