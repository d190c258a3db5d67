/*
 * Shows a list of countries in a RecyclerView, one row per CountryBean, with the name in Chinese
 * or English and a check mark on the row whose English name matches the name held by the
 * CloudStorageUtils singleton. Rows are inflated in onCreateViewHolder and refilled in
 * onBindViewHolder as they come into view. A tap on a row passes its position to
 * countryClickInterface. The adapter changes no selection itself, so the mark moves only after the
 * singleton's name changes and the rows are rebound.
 */
package adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bean.CountryBean;

import com.selmelin.MrCam.R;

import java.util.List;

import utils.CloudStorageUtils;
import utils.CommonUtils;

public class CountryAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference: getItemCount and onBindViewHolder read the caller's list directly, so
     * changes to it show only after a notify call.
     */
    List<CountryBean> cBeanList;

    countryClickInterface clickInterface;

    public CountryAdapter(List<CountryBean> list, countryClickInterface anInterface){
        this.cBeanList = list;
        this.clickInterface = anInterface;
    }

    //定义回调接口
    public interface countryClickInterface{
        /**
         * Receives the position the row had when it was last bound.
         */
        void itemOnClick(int position);
    }

    static class countryViewHolder extends RecyclerView.ViewHolder{

        private final TextView textCountry;
        private final ImageView imageSelect;

        public countryViewHolder(@NonNull View itemView) {
            super(itemView);
            textCountry = itemView.findViewById(R.id.textView_country);
            imageSelect = itemView.findViewById(R.id.imageView_select_country);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //步骤一：创建Item布局（用LayoutInflater）
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false);
        countryViewHolder countryViewHolder = new countryViewHolder(itemView);
        //步骤二：返回ViewHolder
        return countryViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        countryViewHolder countryViewHolder = (countryViewHolder) holder;
        CountryBean cBean = cBeanList.get(position);

        // The language is checked on every bind, so a language change shows once the rows are
        // rebound.
        if(CommonUtils.isChinese()){
            countryViewHolder.textCountry.setText(cBean.chName);
        }else{
            countryViewHolder.textCountry.setText(cBean.enName);
        }

        if(CloudStorageUtils.getInstance().enName!=null){
            // The match ignores case, so a stored name that differs from cBean.enName only in
            // letter case still marks this row.
            if(CloudStorageUtils.getInstance().enName.equalsIgnoreCase(cBean.enName)){
                countryViewHolder.imageSelect.setVisibility(View.VISIBLE);
            }else {
                countryViewHolder.imageSelect.setVisibility(View.GONE);
            }
        }

        //点击触发回调事件
        countryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback, taps do nothing.
                if(null != clickInterface ){
                    clickInterface.itemOnClick(position);

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return cBeanList.size();
    }
}
