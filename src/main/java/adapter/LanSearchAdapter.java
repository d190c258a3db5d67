/*
 * Lists devices found by a search of the local network, one row per LanSearchBean, with a type
 * icon, name, device id and an add button. The button's background shows whether the bean is
 * marked as added. A tap on the button passes the row position to addClickInterface, which is
 * supplied after construction through setAnInterface. The adapter only displays the beans, so the
 * icon changes only after the bean's added state is changed and the row is rebound.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bean.LanSearchBean;

import camera.CameraParam;

import com.selmelin.MrCam.R;

import java.util.ArrayList;

public class LanSearchAdapter extends RecyclerView.Adapter {

    /**
     * The empty list is replaced in the constructor, so the list in use is the caller's own, held
     * by reference.
     */
    private ArrayList<LanSearchBean> lanSearchBeans = new ArrayList<>();

    private addClickInterface anInterface;
    /**
     * May be called at any time: the click listener reads this field when tapped, so rows bound
     * earlier also reach the new callback.
     */
    public void setAnInterface(addClickInterface anInterface) {
        this.anInterface = anInterface;
    }

    public LanSearchAdapter(ArrayList<LanSearchBean> list){
        this.lanSearchBeans = list;
    }


    public interface addClickInterface{
        void searchBtnOnClick(int pos);
    }

    static class lanSearchViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageViewType;
        private final TextView textViewName;
        private final TextView textViewDid;
        private final Button buttonAdd;

        public lanSearchViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewType = itemView.findViewById(R.id.imageView_lan_search_type);
            textViewName = itemView.findViewById(R.id.textView_lan_search_name);
            textViewDid = itemView.findViewById(R.id.textView_lan_search_did);
            buttonAdd = itemView.findViewById(R.id.button_lan_search_add);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lan_search, parent, false);
        return new lanSearchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        LanSearchBean lanSearchBean = lanSearchBeans.get(position);
        lanSearchViewHolder lanViewHolder = (lanSearchViewHolder) holder;
        // The icon comes from the same CameraParam.getDeviceTypeImage lookup that DeviceAdapter
        // uses for saved cameras.
        lanViewHolder.imageViewType.setImageResource(CameraParam.getDeviceTypeImage(lanSearchBean.getType()));
        lanViewHolder.textViewName.setText(lanSearchBean.getName());
        lanViewHolder.textViewDid.setText(lanSearchBean.getId());

        // Both branches set a background, so a recycled row never keeps the previous device's
        // added state.
        if(lanSearchBean.isAdd()){
            lanViewHolder.buttonAdd.setBackgroundResource(R.mipmap.addad);
        }else {
            lanViewHolder.buttonAdd.setBackgroundResource(R.mipmap.add);
        }

        lanViewHolder.buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setAnInterface is called, taps on the add button do nothing.
                if(null != anInterface ){
                    anInterface.searchBtnOnClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return lanSearchBeans.size();
    }


}
