/*
 * Fills a RecyclerView grid from GridBean items, each tile an image with an optional text label. A
 * tap passes the tile's position to GridOnClickInterface. updateData swaps in a whole new list and
 * redraws every tile.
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

import bean.GridBean;

import com.selmelin.MrCam.R;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter{

    /**
     * Replaced whole by updateData; the adapter never edits the list's contents.
     */
    List<GridBean> gridBeans;

    GridOnClickInterface gridInterface;


    public GridAdapter(List<GridBean> data, GridOnClickInterface anInterface){
        this.gridBeans = data;
        this.gridInterface = anInterface;
    }

    public interface GridOnClickInterface{
        void gridOnClick(int position);
    }

    static class GridViewHolder extends RecyclerView.ViewHolder{

        private final ImageView gridImage;
        private final TextView gridText;

        public GridViewHolder(@NonNull View itemView) {
            super(itemView);

            gridImage = itemView.findViewById(R.id.imageView_grid);
            gridText = itemView.findViewById(R.id.textView_grid);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false);
        GridViewHolder gridViewHolder = new GridViewHolder(itemView);

        return gridViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        GridBean gridBean = gridBeans.get(position);
        GridViewHolder gridViewHolder = (GridViewHolder) holder;
        gridViewHolder.gridImage.setImageResource(gridBean.getImageResource());

        // -1 marks a tile with no label. Any other value goes to setText as a string resource id,
        // so it must be a valid one.
        if(gridBean.getTextMain()!=-1){
            gridViewHolder.gridText.setVisibility(View.VISIBLE);
            gridViewHolder.gridText.setText(gridBean.getTextMain());
        }else{
            // GONE rather than INVISIBLE, so an unlabelled tile gives the label no space.
            gridViewHolder.gridText.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no callback, taps are ignored.
                if (null != gridInterface) {
                    //此处触发点击事件
                    gridInterface.gridOnClick(position);

                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return gridBeans.size();
    }


    /**
     * notifyDataSetChanged rebinds every visible tile without item animations, because
     * RecyclerView is not told which items changed. The new list is kept by reference.
     */
    public void updateData(List<GridBean> gridBeans){
        //更新数据
        this.gridBeans = gridBeans;
        //更新adapter
        notifyDataSetChanged();
    }
}
