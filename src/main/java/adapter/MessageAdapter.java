/*
 * Lists saved messages, such as alarm snapshots, photos and videos, in a RecyclerView, one row per
 * MessageBean. Each row shows the time part of the save time, a picture and label chosen by
 * message type, and a selection icon driven by the bean's isEdit and isSelect flags. Pictures load
 * asynchronously with Glide from the device's save folder. Taps on the share, picture, play,
 * select and save views all go to one onClick, which passes the row position and the tapped view's
 * id to msgClickInterface.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bean.MessageBean;

import camera.DeviceAPI;

import com.bumptech.glide.Glide;
import com.selmelin.MrCam.R;

import java.io.File;
import java.util.List;

import utils.CommonUtils;

public class MessageAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * The adapter only reads isEdit and isSelect on these beans, so the selection marks change
     * only after the flags are set elsewhere and the rows are rebound.
     */
    List<MessageBean> msgList;

    msgClickInterface msgInterface;

    /**
     * Used to start Glide requests and to resolve each device's save folder through
     * CommonUtils.getSavePath.
     */
    Context context;

    public MessageAdapter(List<MessageBean> list, msgClickInterface anInterface, Context context){
        this.msgList = list;
        this.msgInterface = anInterface;
        this.context = context;
    }

    //定义回调接口
    public interface msgClickInterface{
        void itemOnClick(int pos, int btnId);
    }

    static class msgViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageSelect;
        private final ImageView imageMsg;
        private final View viewCover;
        private final ImageView imagePlay;
        private final TextView textTime;
        private final TextView textType;
        private final ImageView imageShare;
        private final ImageView imageSave;

        public msgViewHolder(@NonNull View itemView) {
            super(itemView);

            imageSelect = itemView.findViewById(R.id.imageView_msg_select);
            imageMsg = itemView.findViewById(R.id.imageView_msg);
            viewCover = itemView.findViewById(R.id.view_msg_cover);
            imagePlay = itemView.findViewById(R.id.imageView_msg_play);
            textTime = itemView.findViewById(R.id.textView_msg_time);
            textType = itemView.findViewById(R.id.textView_msg_type);
            imageShare = itemView.findViewById(R.id.imageView_msg_share);
            imageSave = itemView.findViewById(R.id.imageView_msg_save);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        msgViewHolder msgViewHolder = new msgViewHolder(itemView);
        return msgViewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        MessageBean messageBean = msgList.get(position);
        msgViewHolder msgViewHolder = (msgViewHolder) holder;
        // Splits on single spaces and shows the second piece, so "A B" shows "B". A save time with
        // no space leaves strList with one element, and strList[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] strList = messageBean.getSaveTime().split("[ ]");
        msgViewHolder.textTime.setText(strList[1]);
        // Play icon and cover start hidden and the label shown, with no picture, so a recycled
        // row keeps nothing of its last message. Only types 3 and 5 turn the icon and cover on.
        msgViewHolder.imagePlay.setVisibility(View.GONE);
        msgViewHolder.viewCover.setVisibility(View.GONE);
        msgViewHolder.textType.setVisibility(View.VISIBLE);
        // Clearing first cancels any load still running for this row's previous message, so a late
        // image cannot land in a row now showing a video or another photo.
        Glide.with(context).clear(msgViewHolder.imageMsg);
        switch (messageBean.getMsgType()){
            // Alarm rows load the file named by getFilePath from the device's save folder and
            // label it with the text for its alarm type.
            case DeviceAPI.MessageType.WHBMessageTypeAlarm:
                //图片，显示报警类型
                File alarmFile = new File(CommonUtils.getSavePath(context,messageBean.getDeviceId()),messageBean.getFilePath());
                Glide.with(context).load(alarmFile).into(msgViewHolder.imageMsg);
                msgViewHolder.textType.setText(CommonUtils.getAlarmTypeText(messageBean.getMsgAlarmType()));
                break;
            // Video rows start no load, so imageMsg stays cleared and only the cover and play icon
            // show.
            case DeviceAPI.MessageType.WHBMessageTypeLocalVideo:
                //视频
                msgViewHolder.imagePlay.setVisibility(View.VISIBLE);
                msgViewHolder.viewCover.setVisibility(View.VISIBLE);
                msgViewHolder.textType.setText(R.string.msgText3);
                break;
            case DeviceAPI.MessageType.WHBMessageTypeDownloadVideo:
                //视频
                msgViewHolder.imagePlay.setVisibility(View.VISIBLE);
                msgViewHolder.viewCover.setVisibility(View.VISIBLE);
                msgViewHolder.textType.setText(R.string.msgText4);
                break;
            // Photo rows use the same folder lookup as alarms but hide the label.
            case DeviceAPI.MessageType.WHBMessageTypePhotograph:
                //图片，不显示类型
                File photoFile = new File(CommonUtils.getSavePath(context,messageBean.getDeviceId()),messageBean.getFilePath());
                Glide.with(context).load(photoFile).into(msgViewHolder.imageMsg);
                msgViewHolder.textType.setVisibility(View.GONE);
                break;
        }

        if(messageBean.isEdit){
            msgViewHolder.imageSelect.setVisibility(View.VISIBLE);
        }else {
            msgViewHolder.imageSelect.setVisibility(View.GONE);
        }

        // The icon is chosen even while hidden, so turning on edit mode and rebinding shows the
        // current selection at once.
        if(messageBean.isSelect){
            msgViewHolder.imageSelect.setImageResource(R.mipmap.icon_msg_selected);
        }else {
            msgViewHolder.imageSelect.setImageResource(R.mipmap.icon_msg_unselected);
        }

        // The save button is shown only on Android 10 (API 29) and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            msgViewHolder.imageSave.setVisibility(View.VISIBLE);
        }else {
            msgViewHolder.imageSave.setVisibility(View.GONE);
        }

        // Positions are tagged again on every bind because a recycled holder may now sit at
        // another position.
        msgViewHolder.imageShare.setTag(position);
        msgViewHolder.imageMsg.setTag(position);
        msgViewHolder.imagePlay.setTag(position);
        msgViewHolder.imageSelect.setTag(position);
        msgViewHolder.imageSave.setTag(position);

        msgViewHolder.imageShare.setOnClickListener(this);
        msgViewHolder.imageMsg.setOnClickListener(this);
        msgViewHolder.imagePlay.setOnClickListener(this);
        msgViewHolder.imageSelect.setOnClickListener(this);
        msgViewHolder.imageSave.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }

    @Override
    public void onClick(View v) {
        // Only the five tagged views reach here. Each tag is an Integer, and the cast unboxes it.
        int pos = (int) v.getTag();
        if(null != msgInterface ){
            // btnId is the resource id of the tapped view; for example, the save button passes
            // R.id.imageView_msg_save.
            msgInterface.itemOnClick(pos,v.getId());
        }
    }

}
