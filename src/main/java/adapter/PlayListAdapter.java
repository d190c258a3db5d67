/*
 * Lists cameras in a RecyclerView, one row each, showing the camera's snapshot or a placeholder
 * and a status text that CameraParam derives from the camera's status. The list and the click
 * listener come from the constructor, and the list is read on every bind and count, so changes to
 * it show once the adapter is notified. The last row hides its divider, and a click passes the row
 * position to the listener.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import camera.Camera;
import camera.CameraParam;

import com.selmelin.MrCam.R;

import java.util.List;

public class PlayListAdapter extends RecyclerView.Adapter {

    /**
     * May be null; clicks are then ignored.
     */
    private playListItemInterface itemInterface;
    List<Camera> camList ;

    public PlayListAdapter(List<Camera> camList, playListItemInterface itemInterface) {
        this.camList = camList;
        this.itemInterface = itemInterface;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_list,parent,false);
        return new PlayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        PlayViewHolder playViewHolder = (PlayViewHolder) holder;
        Camera camera = camList.get(position);

        // Without a snapshot the placeholder is set explicitly, which also keeps a recycled holder
        // from still showing another camera's bitmap.
        if (camera.snapshot!=null){
            playViewHolder.imageSnapshot.setImageBitmap(camera.snapshot);
        }else {
            playViewHolder.imageSnapshot.setImageResource(R.mipmap.image_device_placeholder);
        }


        playViewHolder.textStatus.setText(CameraParam.getDeviceStatusText(camera.status));

        // Only the last row hides its divider; with 3 cameras, position 2 hides it while positions
        // 0 and 1 show it. Both branches set visibility because holders are recycled.
        if (position == camList.size()-1){
            playViewHolder.viewDivider.setVisibility(View.GONE);
        }else {
            playViewHolder.viewDivider.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemInterface != null) {
                    // Sends the position this row had when it was bound.
                    itemInterface.itemOnClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return camList.size();
    }

    static class PlayViewHolder extends RecyclerView.ViewHolder{
        private final ImageView imageSnapshot;
        private final TextView textStatus;
        private final View viewDivider;

        public PlayViewHolder(@NonNull View view) {
            super(view);
            imageSnapshot = view.findViewById(R.id.imageView_play_list);
            textStatus = view.findViewById(R.id.textView_play_list);
            viewDivider = view.findViewById(R.id.view_play_list);
        }
    }

    public interface playListItemInterface{
        void itemOnClick(int position);
    }


}
