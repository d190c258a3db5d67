/*
 * Lists the countries returned by a cloud query and stores the one the user picks. Both
 * initViewAndData and pull-to-refresh call queryRegisteredCountry with this activity as the
 * callback. onSuccess rebuilds countryBeanList from the reply's "data" array and refreshes the
 * adapter, which holds that same list. itemOnClick saves the chosen code and names to preferences
 * and to the CloudStorageUtils singleton, picks the cloud address from the code, and returns
 * result 2.
 */
package activity;

import adapter.CountryAdapter;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bean.CountryBean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import utils.CloudStorageUtils;
import utils.DialogUtils;
import utils.SPUtils;
import utils.ToastUtils;

public class CloudCountryActivity extends BaseActivity implements CountryAdapter.countryClickInterface {
    private CountryAdapter countryAdapter;
    /**
     * Passed to the adapter by reference, so it is changed in place and then notified rather than
     * replaced.
     */
    List<CountryBean> countryBeanList=new ArrayList<>();

    @Override
    public void initViewAndData() {
        HeaderBar headerBar=findViewById(R.id.headerBar_country);
        headerBar.setHeaderTitle(R.string.cloudStorageText7);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {

            }
        });

        SwipeRefreshLayout swipeCountry=findViewById(R.id.id_swipeRefreshLayout_country);
        swipeCountry.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeCountry.setRefreshing(false);
                    }
                }, 1000);
                // Reruns the same query; the spinner is cleared on a timer, not by the reply.
                CloudStorageUtils.getInstance().queryRegisteredCountry(CloudCountryActivity.this,CloudCountryActivity.this);
            }
        });

        RecyclerView recyclerView=findViewById(R.id.recycler_country);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        countryAdapter=new CountryAdapter(countryBeanList,this);
        recyclerView.setAdapter(countryAdapter);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 500);

        CloudStorageUtils.getInstance().queryRegisteredCountry(this,this);
    }


    @Override
    public void onSuccess(String tag, String message) {
        DialogUtils.getInstance().hideWaitingAlert();
        // Replies with other tags only close the waiting dialog.
        if (tag.equals(CloudStorageUtils.TAG_COUNTRY)){
            // Cleared before parsing, so a reply without "data" leaves the list empty.
            countryBeanList.clear();
            JsonObject jsonObject=JsonParser.parseString(message).getAsJsonObject();
            if (jsonObject.has("data")){
                JsonArray jsonArray=jsonObject.get("data").getAsJsonArray();
                for (int i=0;i<jsonArray.size();i++){
                    // Each element is turned back into JSON text and parsed again as an object.
                    // Every element must carry selectable, chName, enName, code and zone.
                    JsonObject obj=JsonParser.parseString(jsonArray.get(i).toString()).getAsJsonObject();
                    boolean select=obj.get("selectable").getAsBoolean();
                    countryBeanList.add(new CountryBean(obj.get("chName").getAsString(),
                            obj.get("enName").getAsString(),
                            obj.get("code").getAsString(),
                            select,
                            obj.get("zone").getAsString()));
                }
            }
            countryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(String tag) {
        DialogUtils.getInstance().hideWaitingAlert();
        if (tag.equals(CloudStorageUtils.TAG_COUNTRY)){
            ToastUtils.shortToast(R.string.cloudStorageText8);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_country_cloud;
    }

    @Override
    public void itemOnClick(int position) {
        // position indexes the same list the adapter draws from.
        CountryBean bean=countryBeanList.get(position);

        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("code",bean.code);
        jsonObject.addProperty("chName",bean.chName);
        jsonObject.addProperty("enName",bean.enName);

        // Saved under the same key as the query tag. Only code and the two names are kept, not
        // zone or selectable.
        SPUtils.getSPUtil(this).putString(CloudStorageUtils.TAG_COUNTRY,jsonObject.toString());

        CloudStorageUtils.getInstance().selectCode=bean.code;
        CloudStorageUtils.getInstance().chName=bean.chName;
        CloudStorageUtils.getInstance().enName=bean.enName;

        // Only code "CN", in any letter case, selects the China address; every other code selects
        // the abroad address.
        if (bean.code.equalsIgnoreCase("CN")){
            CloudStorageUtils.getInstance().cloudAddress=CloudStorageUtils.CLOUD_CHINA_ADDRESS;
        }else {
            CloudStorageUtils.getInstance().cloudAddress=CloudStorageUtils.CLOUD_ABROAD_ADDRESS;
        }

        // Result 2 tells the caller a country was chosen before this screen closes.
        setResult(2);
        finish();
    }
}
