/*
 * Finds cameras on the local network and lets the user add them to the app. A Timer started in
 * onResume calls startSearch every 3 seconds, and each reply comes back through searchResult,
 * which hands it to processSearchResult on the UI thread. There it is parsed, checked against ids
 * already in the list, marked with whether CameraManager already holds it, and shown through the
 * adapter. Tapping add in a row registers the camera through CommonUtils.addCamera. The waiting
 * screen depends on the extras: "anim" equal to 1 shows a step-by-step progress overlay, no extras
 * show a frame animation. The timer stops in onStop and the search is cleaned up in onDestroy.
 */
package activity;

import adapter.LanSearchAdapter;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.LanSearchBean;

import camera.CameraManager;
import camera.LanSearch;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.king.view.circleprogressview.CircleProgressView;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import utils.CommonUtils;

public class LanSearchActivity extends BaseActivity implements LanSearch.searchCallback {

    /**
     * Backing list of the adapter, which reads it directly, so rows change only when
     * notifyDataSetChanged is called after an edit.
     */
    private final ArrayList<LanSearchBean> searchBeanList = new ArrayList<>();
    private LanSearchAdapter lanSearchAdapter;
    private ConstraintLayout constraintSearchAnim;
    private LanSearch lanSearch;
    private Timer timer;
    private AnimationDrawable animationDrawable;
    private Gson gson;
    private Bundle bundle;
    /**
     * Becomes true after the first successful add and stays true, so leaving by the back button
     * reports result 1 even if later adds fail.
     */
    boolean added = false;

    @Override
    public void initViewAndData() {
        HeaderBar headerBar = findViewById(R.id.headerBar_lan_search);
        headerBar.setHeaderTitle(R.string.lanSearch);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                if(added) setResult(1);
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {

            }
        });
        // Kept as a field because onDestroy and processSearchResult use its null-ness to know
        // whether the frame animation was set up.
        bundle = getIntent().getExtras();

        if (bundle != null) {
            //动画2 下一步
            if (bundle.getInt("anim") == 1) {
                findViewById(R.id.id_constraintLayout_lan_search_anim1).setVisibility(View.VISIBLE);

                TextView textConnectingWifi = findViewById(R.id.textView_config_network17);
                TextView textGoingOnline = findViewById(R.id.textView_config_network18);
                TextView textSearchingLan = findViewById(R.id.textView_config_network19);
                CircleProgressView circleProgressView = findViewById(R.id.circle_progress_view);
                circleProgressView.showAnimation(100, 30000);

                circleProgressView.setOnChangeListener(new CircleProgressView.OnChangeListener() {
                    @Override
                    public void onProgressChanged(float progress, float max) {
                        // The three steps darken in turn as progress passes fixed fractions of
                        // max; with max 100, progress 6 gives ratio 0.06 and darkens the first two
                        // lines only.
                        double ratio = progress / max;
                        if (ratio >= 0.03) {
                            textConnectingWifi.setTextColor(LanSearchActivity.this.getColor(R.color.colorBlack));
                        }
                        if (ratio >= 0.06) {
                            textGoingOnline.setTextColor(LanSearchActivity.this.getColor(R.color.colorBlack));
                        }
                        if (ratio >= 0.09) {
                            textSearchingLan.setTextColor(LanSearchActivity.this.getColor(R.color.colorBlack));
                            // The overlay is hidden only when the last step is reached and at
                            // least one device has arrived; otherwise it stays until a later
                            // progress change finds one.
                            if (searchBeanList.size() != 0) {
                                findViewById(R.id.id_constraintLayout_lan_search_anim1).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }
        }

        //动画1 正在匹配
        else {
            constraintSearchAnim = findViewById(R.id.id_constraintLayout_lan_search_anim);
            constraintSearchAnim.setVisibility(View.VISIBLE);

            ImageView imageViewAnim = findViewById(R.id.imageView_lan_search_anim);
            // The image view's background must be an AnimationDrawable, or this cast throws.
            animationDrawable = (AnimationDrawable) imageViewAnim.getBackground();
            animationDrawable.start();
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_lan_search);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        lanSearchAdapter = new LanSearchAdapter(searchBeanList);
        recyclerView.setAdapter(lanSearchAdapter);
        lanSearchAdapter.setAnInterface(new LanSearchAdapter.addClickInterface() {
            //点击添加事件
            @Override
            public void searchBtnOnClick(int index) { //添加到列表
                // The index comes from the adapter and points into the same list, so it is valid
                // only while the list is unchanged.
                LanSearchBean bean = searchBeanList.get(index);
                if (bean.isAdd()) {
                    return;
                }
                String id = bean.getId();
                if (id.length() == 0) {
                    return;
                }
                String name = bean.getName();
                // The camera is registered with "admin" as both user name and password; any result
                // of 0 or more counts as success.
                int result = CommonUtils.addCamera(name, id, "admin", "admin", false);
                if (result >= 0) { //添加成功
                    bean.setAdd(true);
                    lanSearchAdapter.notifyDataSetChanged();
                    added = true;
                    //只搜到一条数据并点添加。退出搜索页面
                    if(searchBeanList.size() == 1){
                        setResult(1);
                        finish();
                    }
                }
            }
        });

        gson = new Gson();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startTimer does nothing when a timer already exists, so repeated resumes never stack
        // timers.
        startTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy(); //针对bundle == null的情况 这个动画都被执行
        // animationDrawable is assigned only in the branch taken when there are no extras, so it
        // is stopped only then.
        if(bundle == null) animationDrawable.stop();
        lanSearch.cleanupSearch();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTimer();
    }

    void startTimer(){
        if(timer == null){
            timer = new Timer();
            // Delay 0 and period 3000 ms: the first search starts at once, then repeats every 3
            // seconds on the Timer's background thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    startSearch();
                }
            },0,3000);
        }
    }

    void stopTimer(){
        if(timer != null){
            timer.cancel();
            // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
            // the next onResume builds a new one.
            timer = null;
        }
    }

    void startSearch(){
        if(lanSearch == null){
            // Created on the first tick and reused; this activity is passed in as the callback
            // that receives searchResult.
            lanSearch = new LanSearch(this);
        }
        lanSearch.startSearch();
    }

    public void processSearchResult(String param) {
        // The reply must be a JSON object with an "id" member, or parsing throws.
        JsonObject jsonObject = JsonParser.parseString(param).getAsJsonObject();
        String did = jsonObject.get("id").getAsString();

        // Replies whose id has no "-" are ignored.
        if (did.contains("-")) {
            boolean isExist = false;
            // The same camera answers every 3 seconds, so this scan keeps it to one row per id.
            for (LanSearchBean searchBean : searchBeanList) {
                if (searchBean.getId().equals(did)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                LanSearchBean lanSearchBean = gson.fromJson(param, LanSearchBean.class);
                lanSearchBean.setAdd(CameraManager.getInstance().isAdd(lanSearchBean.getId()));
                searchBeanList.add(lanSearchBean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The frame-animation overlay is hidden on the first new device; in the
                        // "anim" mode the progress listener hides its own overlay instead.
                        if(bundle == null){
                            constraintSearchAnim.setVisibility(View.INVISIBLE);
                            animationDrawable.stop();
                        }
                        lanSearchAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void searchResult(String str) {
        // Replies come on the search thread; the list shared with the adapter is changed on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processSearchResult(str);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lan_search;
    }
}
