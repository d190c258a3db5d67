/*
 * Shows one camera's stored messages of a single type for one calendar day, and lets the user page
 * through days, select and delete messages, and view, play, save or share one item.
 * initViewAndData reads msgType and index back from the arguments, sets the date label to today,
 * then loads every matching message into totalArray. getSelectDayData then filters totalArray into
 * dayArray by comparing each message's date with the label text. dayArray is the same list object
 * the adapter draws, so every change to it is followed by a notify call. Edit mode is kept in
 * isEdit plus per-bean isEdit/isSelect flags, and editArray gathers the beans picked for deletion.
 */
package fragment;

import activity.LocalVideoActivity;

import adapter.MessageAdapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.MessageBean;

import camera.Camera;
import camera.CameraManager;
import camera.DeviceAPI;

import com.kevin.photo_browse.ImageBrowseIntent;
import com.selmelin.MrCam.R;

import common.BaseFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import utils.CommonUtils;
import utils.LogcatUtils;
import utils.PermissionUtil;
import utils.SaveImageAndVideoUtils;

public class MessageFragment extends BaseFragment implements View.OnClickListener, MessageAdapter.msgClickInterface{

    /**消息类型 */
    private int msgType;
    /**
     * Replaced as a whole by getData rather than refilled, so any other reference to the old list
     * goes stale.
     */
    List<MessageBean> totalArray = new ArrayList<>();               //所有的数据
    /**
     * Passed by reference to MessageAdapter, so it must only be changed in place (clear, add,
     * remove); assigning a new list would leave the adapter showing the old one.
     */
    List<MessageBean> dayArray = new ArrayList<>();               //某一天的的所有的数据
    /** 是否是编辑状态*/
    boolean isEdit;
    /**全选按钮*/
    private ImageView imageSelectAll;
    /**
     * State of the select-all toggle; it is reset here only when a delete empties the day.
     */
    boolean allSelected ;
    private LinearLayout linearEditTool;

    private MessageAdapter messageAdapter;
    private TextView textViewDate;
    /**
     * Day offset from today, kept at zero or below: the left arrow lowers it with no limit and the
     * right arrow clamps it at 0, so -2 shows the day before yesterday.
     */
    private int dateCount;
    private int index;
    private Camera msgCam;

    /**
     * Android re-creates fragments through this no-argument constructor; msgType and index then
     * come back from the arguments.
     */
    public MessageFragment(){}

    /**
     * Storing the values in the arguments lets them survive the system re-creating the fragment
     * through the empty constructor.
     */
    public MessageFragment(int msgType, int index){
        this.msgType = msgType;
        this.index = index;
        Bundle arguments = new Bundle();
        arguments.putInt("msgType", msgType);
        arguments.putInt("index", index);
        setArguments(arguments);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }


    @Override
    public void initViewAndData() {
        // Read from the arguments, not the fields, so both constructors lead to the same state.
        msgType = requireArguments().getInt("msgType");
        index = requireArguments().getInt("index");
        // The camera supplies the device ID used both to query messages and to build file paths
        // under the save directory.
        msgCam = CameraManager.getInstance().getCameraByIndex(index);
        textViewDate = fragmentView.findViewById(R.id.textView_msg_date);
        RecyclerView recyclerView = fragmentView.findViewById(R.id.recycler_msg);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        messageAdapter = new MessageAdapter(dayArray, this, mActivity);
        recyclerView.setAdapter(messageAdapter);

        linearEditTool = fragmentView.findViewById(R.id.id_linearLayout_msg_tool_edit);
        imageSelectAll = fragmentView.findViewById(R.id.imageView_msg_select_all);
        fragmentView.findViewById(R.id.imageView_msg_edit).setOnClickListener(this);
        fragmentView.findViewById(R.id.imageView_arrow_left_date).setOnClickListener(this);
        fragmentView.findViewById(R.id.imageView_arrow_right_date).setOnClickListener(this);
        imageSelectAll.setOnClickListener(this);
        fragmentView.findViewById(R.id.imageView_msg_delete).setOnClickListener(this);
        // getDate must run before getData because it writes the label that the day filter compares
        // against. On this first pass totalArray is still empty, so getSelectDayData returns at
        // once; getData then loads and filters.
        dateCount = 0;
        getDate();
        getData();
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imageView_arrow_left_date:
                isEdit = false;
                linearEditTool.setVisibility(View.GONE);
                // Edit and selection flags on the old day's beans are cleared before getDate
                // refills dayArray, so a delete on the new day takes only that day's selection.
                for (MessageBean bean : dayArray) {
                    bean.isEdit = false;
                    bean.isSelect = false;
                }
                editArray.clear();
                // One day earlier; getDate updates the label and refilters dayArray from the
                // already loaded totalArray.
                dateCount--;
                getDate();
                break;
            case R.id.imageView_arrow_right_date:
                // From -1 this goes to 0 (today); from 0 it would be 1 and is clamped back, so no
                // future day is ever shown.
                dateCount++;
                if(dateCount > 0){
                    dateCount = 0;
                }
                isEdit = false;
                linearEditTool.setVisibility(View.GONE);
                for (MessageBean bean : dayArray) {
                    bean.isEdit = false;
                    bean.isSelect = false;
                }
                editArray.clear();
                getDate();
                break;
            case R.id.imageView_msg_delete:
                // Only beans that are in editArray and still marked selected are deleted, from
                // storage, from the loaded messages and from the shown day.
                for (MessageBean bean : editArray) {
                    if(bean.isSelect){
                        CameraManager.getInstance().deleteMessage(bean);
                        totalArray.remove(bean);
                        dayArray.remove(bean);
                    }
                }
                editArray.clear();
                messageAdapter.notifyDataSetChanged();
                // After the last message of the day is deleted, the select-all icon and edit tools
                // are reset, because nothing is left to select.
                if(dayArray.size() == 0){
                    allSelected = false;
                    imageSelectAll.setImageResource(R.mipmap.icon_msg_unselected);
                    linearEditTool.setVisibility(View.GONE);
                }
                break;
            case R.id.imageView_msg_edit:
                // Edit mode cannot be entered on a day with no messages.
                if(dayArray.size() == 0){
                    return;
                }
                // Toggles edit mode and marks every bean of the shown day to match, then redraws
                // the whole list.
                if(!isEdit){
                    linearEditTool.setVisibility(View.VISIBLE);
                    for (MessageBean bean : dayArray) {
                        bean.isEdit = true;
                    }
                    isEdit = true;
                }else{
                    linearEditTool.setVisibility(View.GONE);
                    for (MessageBean bean : dayArray) {
                        bean.isEdit = false;
                    }
                    isEdit = false;
                }
                messageAdapter.notifyDataSetChanged();
                break;

            case R.id.imageView_msg_select_all:
                // Cleared first so that selecting all does not add a second copy of beans already
                // picked one by one. Deselecting all leaves it empty.
                editArray.clear();
                if(!allSelected){
                    for (MessageBean bean : dayArray) {
                        bean.isSelect = true;
                        editArray.add(bean);
                    }
                    imageSelectAll.setImageResource(R.mipmap.icon_msg_selected);
                    allSelected = true;
                }else{
                    for (MessageBean bean : dayArray) {
                        bean.isSelect = false;
                    }
                    imageSelectAll.setImageResource(R.mipmap.icon_msg_unselected);
                    allSelected = false;
                }
                messageAdapter.notifyDataSetChanged();
                break;
        }
    }

    /** 某一类型的所有消息 */
    void getData(){
        totalArray.clear();
        totalArray = CameraManager.getInstance().getMessageByType(msgCam.getCamBean().getDeviceID(), msgType);
        /**类型3时同时加入类型5的消息*/
        if(msgType == DeviceAPI.MessageType.WHBMessageTypeLocalVideo){
            List<MessageBean> array =  CameraManager.getInstance().getMessageByType(msgCam.getCamBean().getDeviceID(), DeviceAPI.MessageType.WHBMessageTypeDownloadVideo);
            totalArray.addAll(array);
        }
       // Called after the list is replaced, so the current date filter is applied to the fresh
       // data.
       getSelectDayData();
    }

    /**当前选中那天的数据*/
    void getSelectDayData(){
        // With no messages loaded, dayArray and the adapter are left untouched.
        if(totalArray.size() == 0){
            return;
        }
        dayArray.clear();
        for (MessageBean msgBean : totalArray) {

            // A message belongs to the day only if its date text, with every "-" turned into ".",
            // equals the label exactly, so it must end up in the yyyy.MM.dd form written by
            // getDate.
            if(msgBean.getDateTime().replace("-", ".").equals(textViewDate.getText().toString())){
                dayArray.add(msgBean);
            }
        }
        messageAdapter.notifyDataSetChanged();

    }

    /** 选中日期*/
    void getDate(){
        Calendar calendar = Calendar.getInstance();
        // A negative offset moves back that many days; Calendar rolls over month and year ends on
        // its own.
        calendar.add(Calendar.DATE, dateCount);
        Date d = calendar.getTime();
        // This pattern has to match the form getSelectDayData compares against.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        String dateStr = sdf.format(d);
        textViewDate.setText(dateStr);
        getSelectDayData();
    }


    /**
     * Beans picked for deletion: a bean is added when its selection turns on and removed when it
     * turns off, and the list is emptied after a delete, a day change or select-all.
     */
    List<MessageBean> editArray = new ArrayList<>();
    @Override
    public void itemOnClick(int position, int viewID) {
        // The position indexes dayArray, the same list the adapter shows.
        MessageBean bean = dayArray.get(position);
        switch (viewID){
            case R.id.imageView_msg:
            case R.id.imageView_msg_select:
                // In edit mode a tap on the image or its check mark only toggles selection and
                // redraws that one row.
                if(isEdit){
                    bean.isSelect = !bean.isSelect;
                    if(bean.isSelect){
                        editArray.add(bean);
                    }else{
                        editArray.remove(bean);
                    }
                    messageAdapter.notifyItemChanged(position);
                }else{
                    // Alarm and photograph messages are images; other types do nothing on tap
                    // outside edit mode.
                    if(msgType == DeviceAPI.MessageType.WHBMessageTypeAlarm || msgType == DeviceAPI.MessageType.WHBMessageTypePhotograph){
                        //图片
                        List<Uri> list = new ArrayList<>();
                        for (MessageBean b : dayArray) {
                            // A URI is built for every message of the day so the browser can swipe
                            // through them all, opening at the tapped one.
                            Uri uri = Uri.fromFile(new File( CommonUtils.getSavePath(mActivity, msgCam.getCamBean().getDeviceID()), b.getFilePath()));
                            list.add(uri);
                        }
                        ImageBrowseIntent.showUriImageBrowse(mActivity,list, position);
                    }
                }
                break;
            case R.id.imageView_msg_play:
                Bundle bundle = new Bundle();
                // The file path is passed as stored, relative to the device's save directory.
                bundle.putString("deviceId", bean.getDeviceId());
                bundle.putString("videoPath", bean.getFilePath());
                startNewActivity(LocalVideoActivity.class, bundle);
                break;

            case R.id.imageView_msg_save:
                // Full path is the device save directory, "/", then the stored relative file path.
                String path = CommonUtils.getSavePath(mActivity, msgCam.getCamBean().getDeviceID()) +"/"+ bean.getFilePath();
                LogcatUtils.d(path);
                if (msgType == DeviceAPI.MessageType.WHBMessageTypeAlarm || msgType == DeviceAPI.MessageType.WHBMessageTypePhotograph) {
                    LogcatUtils.d("保存图片");
                    // The image is inserted only when chkPermission returns true; otherwise
                    // nothing is saved on this tap.
                    if(PermissionUtil.chkPermission(mActivity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0)){
                        // The name is the text before the first dot, so "img.jpg" gives "img".
                        String filename = bean.getFilePath().split("[.]")[0];
                        SaveImageAndVideoUtils.insertImage(path, mActivity, filename);
                }
                } else {
                    // Videos go through saveVideo with no permission check here.
                    SaveImageAndVideoUtils.saveVideo(mActivity, path);
                }
                break;
            case R.id.imageView_msg_share:
                //本地路径(图片与视频)
                File shareFile = new File(CommonUtils.getSavePath(mActivity, msgCam.getCamBean().getDeviceID()), bean.getFilePath());
                if (msgType == DeviceAPI.MessageType.WHBMessageTypeAlarm || msgType == DeviceAPI.MessageType.WHBMessageTypePhotograph) {
                    shareImage(shareFile, mActivity);
                } else {
                    shareVideo(shareFile, mActivity);
                }
                break;
        }
    }


    /** 分享图片
     * @param file file
     * @param activity activity
     */
    public static void shareImage(File file , Activity activity){
        //由文件得到uri
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri contentUri;
        //系统版本不低于24时，
        //需要用FileProvider提供了一个私有的content://Uri来替代file://Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".provider", which must equal the authority
            // of a FileProvider declared in the app manifest, or getUriForFile throws.
            contentUri = FileProvider.getUriForFile(activity,
                    getAppPackageName(activity) + ".provider", file);
            //给目标应用一个临时授权
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            contentUri = Uri.fromFile(file);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.setType("image/*");
        // The chooser gets an empty title.
        Intent wrapperIntent = Intent.createChooser(shareIntent, "");
        // Verify that the intent will resolve to an activity
        if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Request code 101 is used for both image and video shares.
            activity.startActivityForResult(wrapperIntent,101);
        }
    }


    /** 分享视频
     * @param file file
     * @param activity activity
     */
    public static void shareVideo(File file , Activity activity){
        //由文件得到uri
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri contentUri;
        //系统版本不低于24时，
        //需要用FileProvider提供了一个私有的content://Uri来替代file://Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(activity,
                    getAppPackageName(activity) + ".provider", file);
            //给目标应用一个临时授权
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            contentUri = Uri.fromFile(file);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // The only difference from shareImage is this MIME type.
        shareIntent.setType("video/*");
        Intent wrapperIntent = Intent.createChooser(shareIntent, "");
        // Verify that the intent will resolve to an activity
        if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(wrapperIntent,101);
        }
    }


    /**
     * 获取包名
     *
     * @param context context
     * @return 当前应用的包名
     */
    public static String getAppPackageName(Context context) {
        // If getPackageName throws, the empty string is returned, and a FileProvider authority
        // built from it would be just ".provider".
        String pkName = "";
        try {
            pkName = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkName;
    }

}
