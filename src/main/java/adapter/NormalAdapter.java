/*
 * Shows a list of NormalBean rows in a RecyclerView, where any bean with an empty main text
 * becomes a thin divider line instead of a row. getItemViewType picks the row kind from the bean,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only normal rows
 * from the bean's image, texts, arrow and press flags. A click stores the row's position in
 * clickPosition, redraws the whole list so pressable rows recolour, then reports the position to
 * the listener given at construction.
 */
package adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bean.NormalBean;

import com.selmelin.MrCam.R;

import java.util.List;

public class NormalAdapter extends RecyclerView.Adapter {

    /**
     * View type returned for divider beans; it differs from the 0 that the default getItemViewType
     * gives every other row.
     */
    private static final int Dividing_Line = -1;
    /**
     * Position of the last clicked row; it starts at 0, so before any click the first row, if
     * pressable, is drawn white and the other pressable rows grey.
     */
    private int clickPosition = 0;
    /**
     * May be null; clicks then only move the highlight.
     */
    itemOnclickInterface onclickInterface;
    List<NormalBean> normalBeanList;


    public NormalAdapter(List<NormalBean> normalBeanList, itemOnclickInterface onclickInterface) {
        this.normalBeanList = normalBeanList;
        this.onclickInterface = onclickInterface;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Only the two view types produced by getItemViewType arrive here, so any value other than
        // Dividing_Line means a normal row.
        if (viewType == Dividing_Line) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dividing_line, parent, false);
            return new DividingViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_normal, parent, false);
            return new NormalViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Divider holders have no views to fill, so they skip binding entirely.
        if (holder instanceof NormalViewHolder) {

            NormalBean normalBean = normalBeanList.get(position);

            NormalViewHolder normalHolder = ((NormalViewHolder) holder);
            // An image resource of -1 means the row has no icon, and GONE lets the texts take its
            // space; the other branch must set VISIBLE again because a recycled holder may come
            // from a row that hid it.
            if (normalBean.getImageResource() == -1) {
                normalHolder.normalImage.setVisibility(View.GONE);
            } else {
                normalHolder.normalImage.setVisibility(View.VISIBLE);
                normalHolder.normalImage.setImageResource(normalBean.getImageResource());
            }

            normalHolder.normalMainText.setText(normalBean.getTextMain());
            // Null or empty sub text hides the second line; both branches set visibility for the
            // same recycling reason as the icon.
            if (!TextUtils.isEmpty(normalBean.getTextSub())) {
                normalHolder.normalSubText.setVisibility(View.VISIBLE);
                normalHolder.normalSubText.setText(normalBean.getTextSub());
            } else {
                normalHolder.normalSubText.setVisibility(View.GONE);
            }
            if (normalBean.isShowArrow()) {
                normalHolder.normalArrowImage.setVisibility(View.VISIBLE);
            } else {
                normalHolder.normalArrowImage.setVisibility(View.GONE);
            }
            // Pressable rows: the clicked row is white and the others are #FAFAFA. Other rows keep
            // the layout's white.
            if (normalBean.isHasPress()) {
                if (clickPosition == position) {
                    holder.itemView.setBackgroundColor(Color.WHITE);
                } else {
                    holder.itemView.setBackgroundColor(Color.parseColor("#FAFAFA"));
                }
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing clickPosition alone repaints nothing; notifyDataSetChanged rebinds
                    // every row, so the previously clicked row turns #FAFAFA and this one turns
                    // white. The position used is the one captured when this row was bound.
                    clickPosition = position;
                    notifyDataSetChanged();
                    if (onclickInterface != null)
                        onclickInterface.itemOnclick(position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return normalBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Decided per position, so getTextMain controls layout as well as text: a bean at position
        // 3 with main text "" makes row 3 a divider.
        if (TextUtils.isEmpty(normalBeanList.get(position).getTextMain())) {
            return Dividing_Line;
        }

        return super.getItemViewType(position);
    }

    public interface itemOnclickInterface {
        void itemOnclick(int position);
    }

    static class NormalViewHolder extends RecyclerView.ViewHolder {
        private final ImageView normalImage, normalArrowImage;
        private final TextView normalMainText, normalSubText;

        public NormalViewHolder(@NonNull View view) {
            super(view);

            normalImage = view.findViewById(R.id.imageView_normal);
            normalMainText = view.findViewById(R.id.textView_title_main);
            normalSubText = view.findViewById(R.id.textView_title_sub);
            normalArrowImage = view.findViewById(R.id.imageView_arrow);
        }
    }

    static class DividingViewHolder extends RecyclerView.ViewHolder {


        public DividingViewHolder(@NonNull View itemView) {
            super(itemView);

        }

    }


}
