/*
 * Shows the user's cameras in a RecyclerView, one row per Camera, with name, type icon, status
 * text, snapshot and a set of status and action icons. onBindViewHolder first hides the optional
 * icons, then shows them by rules applied in order: connection state, device type, weak
 * credentials, the cloud and TF flags, and last a visitor rule that hides owner-only controls
 * again. Battery and signal icons get their images only after that, from the camera's level
 * fields. Each clickable child carries its row position as a tag and this adapter as listener, so
 * one onClick forwards the position and the view id to itemOnClickInterface.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import camera.Camera;
import camera.CameraParam;
import camera.DeviceAPI;

import com.selmelin.MrCam.R;

import java.util.List;

import utils.CommonUtils;

public class DeviceAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Held by reference, and status, snapshot, battery and signal are read fresh on each bind, so
     * a changed Camera shows only after its row is rebound.
     */
    List<Camera> cameraArrayList;

    private Context context;

    private itemOnClickInterface clickInterface;

    //电量、信号等级对应的图标
    int[] batteryRes = {R.mipmap.device_battery_power0, R.mipmap.device_battery_power1, R.mipmap.device_battery_power2, R.mipmap.device_battery_power3, R.mipmap.device_battery_power4, R.mipmap.device_battery_power5};
    /**
     * Indexed directly by camera.battery and camera.signal, so a shown icon needs a value from 0
     * to 5, or ArrayIndexOutOfBoundsException is thrown. Signal levels 0 and 1 share one icon.
     */
    int[] signalRes = {R.mipmap.device_signal1, R.mipmap.device_signal1, R.mipmap.device_signal2, R.mipmap.device_signal3, R.mipmap.device_signal4, R.mipmap.device_signal5};

    public DeviceAdapter(List<Camera> cameraArrayList, Context context, itemOnClickInterface anInterface){
        this.cameraArrayList = cameraArrayList;
        this.context = context;
        this.clickInterface = anInterface;
    }

    /**
     * Receives the row position and the resource id of the tapped view, so one callback tells all
     * the row's buttons apart.
     */
    public interface itemOnClickInterface{

        //点击条目
        void itemOnClick(int pos, int btnId);

    }

    //步骤1：创建VIewHolder（继承Viewholder）
    static class deviceViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imagePreview;
        private final View viewCover;
        private final TextView textViewStatus;
        private final ImageView imagePlay;
        private final ImageView imageShare;
        private final LinearLayout linearWeak;
        private final TextView textViewHint;
        private final ImageView imageDelete;
        private final ImageView imageSetting;
        private final ImageView imageNews;
        private final ImageView imageTf;
        private final ImageView imageBattery;
        private final ImageView imageSignal;
        private final ImageView imageCloud;
        private final ImageView imageRecharge;
        private final ImageView imageType;
        private final TextView textViewName;
        private final ImageView imageAlarmClock;

        public deviceViewHolder(@NonNull View itemView) {
            super(itemView);

            imagePreview = itemView.findViewById(R.id.imageView_device_preview);
            viewCover = itemView.findViewById(R.id.view_device_cover);
            textViewStatus = itemView.findViewById(R.id.textView_device_status);
            imagePlay = itemView.findViewById(R.id.imageView_device_play);
            imageShare = itemView.findViewById(R.id.imageView_device_share);
            linearWeak = itemView.findViewById(R.id.id_linearLayout_weak);
            textViewHint = itemView.findViewById(R.id.textView_device_password_hint);
            imageDelete = itemView.findViewById(R.id.imageView_device_delete);
            imageSetting = itemView.findViewById(R.id.imageView_device_setting);
            imageNews = itemView.findViewById(R.id.imageView_device_news);
            imageTf = itemView.findViewById(R.id.imageView_device_tf);
            imageBattery = itemView.findViewById(R.id.imageView_device_battery_power);
            imageSignal = itemView.findViewById(R.id.imageView_device_signal);
            imageCloud = itemView.findViewById(R.id.imageView_device_cloud_playback);
            imageRecharge = itemView.findViewById(R.id.imageView_device_recharge);
            imageType = itemView.findViewById(R.id.imageView_device_type);
            textViewName = itemView.findViewById(R.id.textView_device_name);
            imageAlarmClock = itemView.findViewById(R.id.imageView_device_nz);
        }
    }

    //步骤2：创建Viewholder
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        deviceViewHolder deviceViewHolder = new deviceViewHolder(itemview);

        //步骤5：返回ViewHolder
        return deviceViewHolder;
    }
    //步骤3：绑定ViewHolde（绑定viewHolder和数据源datas）
    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        //数据源datas中拿出数据[position]将获得的数据，赋予约定好的holder（获得的数据与ViewHolder建立联系）
        //步骤六：绑定ViewHolder与数据
        Camera camera = cameraArrayList.get(position);
        deviceViewHolder deviceViewHolder = (deviceViewHolder) holder;
        deviceViewHolder.textViewName.setText(camera.getCamBean().getDeviceName());
        // 4G cameras show no type icon. Every other type gets the icon that
        // CameraParam.getDeviceTypeImage returns for it.
        if(camera.getCamBean().getDeviceType()==CameraParam.CameraType.WHBCameraType4G){
            deviceViewHolder.imageType.setVisibility(View.GONE);
        }else {
            deviceViewHolder.imageType.setVisibility(View.VISIBLE);
            deviceViewHolder.imageType.setImageResource(CameraParam.getDeviceTypeImage(camera.getCamBean().getDeviceType()));
        }

        // These start hidden on every bind so a recycled row keeps none of them from its
        // previous camera or status. The blocks below only turn them on.
        deviceViewHolder.imageBattery.setVisibility(View.GONE);
        deviceViewHolder.imageCloud.setVisibility(View.GONE);
        deviceViewHolder.imageAlarmClock.setVisibility(View.GONE);
        deviceViewHolder.linearWeak.setVisibility(View.GONE);
        deviceViewHolder.imageSetting.setVisibility(View.GONE);
        deviceViewHolder.imageNews.setVisibility(View.GONE);
        deviceViewHolder.imageTf.setVisibility(View.GONE);
        deviceViewHolder.imageSignal.setVisibility(View.GONE);
        deviceViewHolder.imageRecharge.setVisibility(View.GONE);

        // Every rule in this block needs status to equal DeviceAPI.EVENT_CONNECTED. Any other
        // status leaves the nine icons reset above hidden, and the row shows only name, type,
        // status text and snapshot.
        if(camera.status==DeviceAPI.EVENT_CONNECTED){
            deviceViewHolder.imageSetting.setVisibility(View.VISIBLE);
            deviceViewHolder.imageNews.setVisibility(View.VISIBLE);

            // A user name that CommonUtils.isNumeric or CommonUtils.isChar accepts brings up the
            // weak-credentials hint.
            if(CommonUtils.isNumeric(camera.getCamBean().getDeviceUser())||CommonUtils.isChar(camera.getCamBean().getDeviceUser())){
                deviceViewHolder.linearWeak.setVisibility(View.VISIBLE);
                deviceViewHolder.textViewHint.setText(R.string.usernameWeak);
            }
            // This check runs after the user-name check, so when both are weak the hint ends up
            // showing the password text.
            if(CommonUtils.isNumeric(camera.getCamBean().getDevicePwd())||CommonUtils.isChar(camera.getCamBean().getDevicePwd())){
                deviceViewHolder.linearWeak.setVisibility(View.VISIBLE);
                deviceViewHolder.textViewHint.setText(R.string.passwordWeak);
            }
            // Only an fn_custom4 value of exactly 1 turns on the TF icon.
            if(camera.fn_custom4==1){
                deviceViewHolder.imageTf.setVisibility(View.VISIBLE);
            }
            // Connected 4G cameras show both battery and signal. The recharge icon also needs a
            // non-empty ICCID, and getSim_iccid must not return null here or length() throws.
            if(camera.getCamBean().getDeviceType()==CameraParam.CameraType.WHBCameraType4G){
                deviceViewHolder.imageBattery.setVisibility(View.VISIBLE);
                deviceViewHolder.imageSignal.setVisibility(View.VISIBLE);
                if(camera.getCamBean().getSim_iccid().length()!=0){
                    deviceViewHolder.imageRecharge.setVisibility(View.VISIBLE);
                }
            }
            // Mini battery cameras and alarm clocks show a battery icon but no signal icon.
            if(camera.getCamBean().getDeviceType()==CameraParam.CameraType.WHBCameraTypeMiniBatteryCamera||camera.getCamBean().getDeviceType()==CameraParam.CameraType.WHBCameraTypeAlarmClock){
                deviceViewHolder.imageBattery.setVisibility(View.VISIBLE);
            }
            // Only a getFn_cloud_record value of exactly 1 turns on the cloud playback icon.
            if(camera.getCamBean().getFn_cloud_record()==1){
                deviceViewHolder.imageCloud.setVisibility(View.VISIBLE);
            }
            if(camera.getCamBean().getDeviceType()==CameraParam.CameraType.WHBCameraTypeAlarmClock){
                deviceViewHolder.imageAlarmClock.setVisibility(View.VISIBLE);
            }

        }

        // Runs after the connected block whatever the status, so for a visitor it undoes the
        // settings, messages, weak-hint, TF and cloud icons. Battery, signal, recharge and
        // alarm-clock icons stay as the connected block left them.
        if(camera.getCamBean().isVisitor()){
            deviceViewHolder.imageSetting.setVisibility(View.GONE);
            deviceViewHolder.imageNews.setVisibility(View.GONE);
            deviceViewHolder.linearWeak.setVisibility(View.GONE);
            deviceViewHolder.imageTf.setVisibility(View.GONE);
            deviceViewHolder.imageCloud.setVisibility(View.GONE);
        }

        // The text comes from the raw status code, so it is set for every state, connected or not.
        deviceViewHolder.textViewStatus.setText(CameraParam.getDeviceStatusText(camera.status));
        // With no snapshot, the placeholder is shown under the cover view. With a snapshot, the
        // cover is removed and the bitmap is shown.
        if(camera.snapshot == null){
            deviceViewHolder.viewCover.setVisibility(View.VISIBLE);
            deviceViewHolder.imagePreview.setImageResource(R.mipmap.image_device_placeholder);
        }else{
            deviceViewHolder.viewCover.setVisibility(View.GONE);
            deviceViewHolder.imagePreview.setImageBitmap(camera.snapshot);
        }

        // Reading visibility back applies all the rules above, so batteryRes is indexed only for a
        // shown icon. For example, battery 3 gives device_battery_power3, and batteryRes has six
        // entries, so a shown battery must be 0 to 5.
        if(deviceViewHolder.imageBattery.getVisibility()==View.VISIBLE){
            deviceViewHolder.imageBattery.setImageResource(batteryRes[camera.battery]);
        }

        // Same lookup for signal: signal 4 gives device_signal4, and 0 or 1 give device_signal1.
        if(deviceViewHolder.imageSignal.getVisibility()==View.VISIBLE){
            deviceViewHolder.imageSignal.setImageResource(signalRes[camera.signal]);
        }



        // Tags are set again on every bind because a recycled holder may now sit at another
        // position, and onClick reads them back.
        deviceViewHolder.textViewStatus.setTag(position);
        deviceViewHolder.imageDelete.setTag(position);
        deviceViewHolder.imageSetting.setTag(position);
        deviceViewHolder.imageShare.setTag(position);
        deviceViewHolder.imageType.setTag(position);
        deviceViewHolder.textViewName.setTag(position);
        deviceViewHolder.linearWeak.setTag(position);
        deviceViewHolder.imagePlay.setTag(position);
        deviceViewHolder.imageNews.setTag(position);
        deviceViewHolder.imageTf.setTag(position);
        deviceViewHolder.imageRecharge.setTag(position);
        deviceViewHolder.imageCloud.setTag(position);
        deviceViewHolder.imageAlarmClock.setTag(position);

        // One listener, this adapter, serves every button of every row, and the tag and view id
        // tell them apart.
        deviceViewHolder.textViewStatus.setOnClickListener(this);
        deviceViewHolder.imageDelete.setOnClickListener(this);
        deviceViewHolder.imageSetting.setOnClickListener(this);
        deviceViewHolder.imageShare.setOnClickListener(this);
        deviceViewHolder.imageType.setOnClickListener(this);
        deviceViewHolder.textViewName.setOnClickListener(this);
        deviceViewHolder.linearWeak.setOnClickListener(this);
        deviceViewHolder.imagePlay.setOnClickListener(this);
        deviceViewHolder.imageNews.setOnClickListener(this);
        deviceViewHolder.imageTf.setOnClickListener(this);
        deviceViewHolder.imageRecharge.setOnClickListener(this);
        deviceViewHolder.imageCloud.setOnClickListener(this);
        deviceViewHolder.imageAlarmClock.setOnClickListener(this);

    }

    //步骤4：返回Item项目条数（确定要展示多少条数据）
    @Override
    public int getItemCount() {
        return cameraArrayList.size();
    }

    @Override
    public void onClick(View v) {
        // Only the views tagged in onBindViewHolder reach here. Each tag is an Integer, and the
        // cast unboxes it.
        int position = (int) v.getTag();
        if(null != clickInterface ){
            // v.getId() identifies the button; for example, the delete icon passes
            // R.id.imageView_device_delete.
            clickInterface.itemOnClick(position,v.getId());
        }
    }

}
