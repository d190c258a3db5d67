/*
 * Lists languages in a RecyclerView, one row per MultilingualBean, with its name and a check mark
 * when the bean reports itself selected. The adapter is typed to its own holder, so
 * onBindViewHolder needs no cast. Taps pass the row position to itemOnclickInterface, which is
 * supplied after construction. Changing which bean is selected, and rebinding, is left to the
 * caller.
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

import bean.MultilingualBean;

import com.selmelin.MrCam.R;

import java.util.List;

public class MultilingualAdapter extends RecyclerView.Adapter<MultilingualAdapter.MultilingualViewHolder> {


    /**
     * Held by reference; the adapter only reads getLan and isSelected from each bean.
     */
    private List<MultilingualBean> mBeanList;

    private itemOnclickInterface itemOnclickInterface;

    public void setItemOnclickInterface(itemOnclickInterface itemOnclickInterface) {
        this.itemOnclickInterface = itemOnclickInterface;
    }

    public interface itemOnclickInterface{
        void itemOnclick(int pos);
    }

    public MultilingualAdapter(List<MultilingualBean> list){
        this.mBeanList = list;
    }

    static class MultilingualViewHolder extends RecyclerView.ViewHolder{

        private final TextView textMultilingual;
        private final ImageView imageSelect;

        public MultilingualViewHolder(@NonNull View itemView) {
            super(itemView);

            textMultilingual = itemView.findViewById(R.id.textView_item_multilingual);
            imageSelect = itemView.findViewById(R.id.imageView_item_select_multilingual);

        }
    }

    @NonNull
    @Override
    public MultilingualViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multilingual, parent, false);
        MultilingualViewHolder multilingualViewHolder = new MultilingualViewHolder(itemView);

        return multilingualViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MultilingualViewHolder holder, @SuppressLint("RecyclerView") int position) {

        MultilingualBean multilingualBean = mBeanList.get(position);

        holder.textMultilingual.setText(multilingualBean.getLan());

        // The mark is shown or removed on every bind, so a recycled row never keeps another
        // language's mark.
        if (multilingualBean.isSelected()){
            holder.imageSelect.setVisibility(View.VISIBLE);
        }else {
            holder.imageSelect.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field is read when tapped, so a callback set after binding still gets taps.
                // With null, taps are ignored.
                if(null != itemOnclickInterface ){

                    itemOnclickInterface.itemOnclick(position);

                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return mBeanList.size();
    }




}
