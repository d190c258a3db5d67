/*
 * Shows the camera list from the CameraManager singleton in a RecyclerView. Each tap on an item is
 * routed, by the id of the clicked view, to deletion, credential edits, refreshes or other
 * screens. The empty-state layout is toggled against the manager's count whenever the page is
 * shown, resumed, or a delete finishes. A broadcast receiver registered in initViewAndData and
 * removed in onDestroyView, plus the callbacks updateStatus and sendParamCallback, redraw rows as
 * device state changes. QR sharing builds its bitmap on a worker thread and hands it to
 * deviceHandler, which shows the popup.
 */
package fragment;

import activity.AddManuallyActivity;
import activity.ClockSettingActivity;
import activity.DeviceSettingActivity;
import activity.MessageActivity;
import activity.PlayActivity;
import activity.RemoteVideoActivity;
import activity.UserSettingActivity;

import adapter.DeviceAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import camera.Camera;
import camera.CameraManager;
import camera.DeviceAPI;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.google.gson.JsonObject;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.selmelin.MrCam.MainActivity;
import com.selmelin.MrCam.R;

import common.BaseFragment;

import custom.MultipleInputPopupView;
import custom.QRCodeSharePopupView;

import utils.DialogUtils;
import utils.LogcatUtils;

public class DeviceFragment extends BaseFragment implements View.OnClickListener, DeviceAdapter.itemOnClickInterface {
    private ConstraintLayout emptyStateLayout;
    private DeviceAdapter deviceAdapter;
    /**
     * 广播刷新列表
     */
    private refreshListBroadcast refreshBroadcast;
    /**
     * The action a sender must put in its Intent for this list to redraw.
     */
    public final static String RECEIVER_ACTION_REFRESH = "action_refresh";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    public void initViewAndData() {
        // Registered once per created view; onDestroyView unregisters it, so each view pairs with
        // one registration.
        registerRefreshReceiver(RECEIVER_ACTION_REFRESH);
        emptyStateLayout = fragmentView.findViewById(R.id.id_constraintLayout_home);
        fragmentView.findViewById(R.id.imageView_home_add_device).setOnClickListener(this);

        SwipeRefreshLayout deviceSwipe = fragmentView.findViewById(R.id.id_swipeRefreshLayout_device);
        deviceSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden after a fixed second, whether or not refreshAllCamera has
                // finished. The refresh itself is requested right away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deviceSwipe.setRefreshing(false);
                    }
                }, 1000);
                CameraManager.getInstance().refreshAllCamera();
            }

        });

        RecyclerView recyclerDevice = fragmentView.findViewById(R.id.recycler_device);
        recyclerDevice.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter receives the list from getArrayList, and this fragment as the target for
        // itemOnClick.
        recyclerDevice.setAdapter(deviceAdapter = new DeviceAdapter(CameraManager.getInstance().getArrayList(), mActivity, this));

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A count of 0 shows the empty layout and leaves the adapter alone; any other count
            // hides it and redraws the list.
            if (CameraManager.getInstance().getListCount() != 0) {
                emptyStateLayout.setVisibility(View.GONE);
                deviceAdapter.notifyDataSetChanged();
            } else {
                emptyStateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same check as in onHiddenChanged, because returning from another activity resumes the
        // fragment without a hidden change.
        if (CameraManager.getInstance().getListCount() != 0) {
            emptyStateLayout.setVisibility(View.GONE);
            deviceAdapter.notifyDataSetChanged();
        } else {
            emptyStateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only message 0 is handled; it carries the QR bitmap built on the share thread. Returning
     * false lets the Handler run its own handleMessage as well.
     */
    Handler deviceHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                Bitmap bitmap = (Bitmap) msg.obj;
                new XPopup.Builder(mActivity)
                        .asCustom(new QRCodeSharePopupView(mActivity)
                                .setBitmap(bitmap))
                        .show();
            }
            return false;
        }
    });

    private void showDeleteDialog(final Camera camera) {
        // Ignores further delete requests while a delayed delete is pending.
        if (deleting) {
            return;
        }
        //alert delete
        DialogUtils.getInstance().showNormalAlert(mActivity, null,
                mActivity.getString(R.string.whetherToDeleteTheDevice), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteDevice(camera);
                    }
                });
    }

    /**
     * True from the confirmed delete until the delayed removal has run.
     */
    boolean deleting;

    void deleteDevice(Camera cam) {
        deleting = true;
        DialogUtils.getInstance().showWaitingAlert(mActivity, R.string.deleting);
        // A connected camera gets deleteToken and a 1500 ms wait; a camera in any other status
        // waits 500 ms.
        int time = 500;
        if (cam.status == DeviceAPI.EVENT_CONNECTED) {
            cam.deleteToken();
            time = 1500;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtils.getInstance().hideWaitingAlert();
                // The camera is removed only after the wait, and the empty layout is then
                // re-evaluated. For example, deleting the only camera makes the count 0 and shows
                // the empty layout.
                CameraManager.getInstance().deleteCamera(cam);
                if (CameraManager.getInstance().getListCount() != 0) {
                    emptyStateLayout.setVisibility(View.GONE);
                    deviceAdapter.notifyDataSetChanged();
                } else {
                    emptyStateLayout.setVisibility(View.VISIBLE);
                }
                // Cleared last, so a new delete can start only after the list is updated.
                deleting = false;
            }
        }, time);

    }

    private void showModifyDialog(Camera camera) {
        new XPopup.Builder(mActivity)
                .asCustom(new MultipleInputPopupView(mActivity)
                        .setUserAndPwd(camera.getCamBean().getDeviceUser(), camera.getCamBean().getDevicePwd())
                        .setListener(new MultipleInputPopupView.onOkClickListener() {
                            @Override
                            public void onOk(String user, String pwd) {
                                // The new credentials are written into the camera's bean before
                                // modifyCamera, so that call sees them.
                                camera.getCamBean().setDeviceUser(user);
                                camera.getCamBean().setDevicePwd(pwd);
                                CameraManager.getInstance().modifyCamera(camera, true);
                            }
                        }))
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_home_add_device:
                ((MainActivity) mActivity).switchToAddPage();
                break;
        }
    }

    /**
     * Returns true when it has shown the default-credential warning, so callers stop instead of
     * opening their screen. A visitor camera, or one that is not connected, always returns false.
     * A connected camera returns true only when both user and password equal admin.
     */
    private boolean showModify(final int index) {
        final Camera camera = CameraManager.getInstance().getCameraByIndex(index);
        if (camera.getCamBean().isVisitor()) {
            return false;
        }

        if (camera.status == DeviceAPI.EVENT_CONNECTED) {
            if (camera.getCamBean().getDeviceUser().equals("admin")
                    && camera.getCamBean().getDevicePwd()
                    .equals("admin")) {
                // Confirming the warning opens UserSettingActivity with the same index so the
                // credentials can be changed.
                DialogUtils.getInstance().showNormalAlert(mActivity, null,
                        getString(R.string.safetyWarning), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Bundle bundle = new Bundle();
                                bundle.putInt("index", index);
                                bundle.putInt("title", R.string.userSetting);
                                startNewActivity(UserSettingActivity.class, bundle);
                            }
                        });
                return true;
            }
        }
        return false;
    }

    @Override
    public void itemOnClick(final int index, int clickResId) {
        final Camera camera = CameraManager.getInstance().getCameraByIndex(index);
        // Every branch that opens a screen passes the list position under "index".
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        if (clickResId == R.id.imageView_device_delete) {
            showDeleteDialog(camera);
        } else if (clickResId == R.id.textView_device_status) {
            // A failed user check opens the credential editor instead of requesting a refresh.
            if (camera.status == DeviceAPI.EVENT_CHECK_USER_FAILED) {
                showModifyDialog(camera);
                return;
            }
            CameraManager.getInstance().refreshCamera(camera);
        } else if (clickResId == R.id.imageView_device_setting) {
            // Settings, play, remote video and clock screens need a connected camera. For any
            // other status, the tap only requests a refresh of that camera.
            if (camera.status == DeviceAPI.EVENT_CONNECTED) {
                if (showModify(index)) {
                    return;
                }
                startNewActivity(DeviceSettingActivity.class, bundle);
            } else {
                CameraManager.getInstance().refreshCamera(camera);
            }
        } else if (clickResId == R.id.imageView_device_share) {
            // Share and messages skip the connection check but still stop at the
            // default-credential warning.
            if (showModify(index)) {
                return;
            }
            // The QR bitmap is encoded off the UI thread and posted to deviceHandler as message 0,
            // where the popup is shown.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("camID", camera.getCamBean().getDeviceID());
                    jsonObject.addProperty("username", camera.getCamBean().getDeviceUser());
                    jsonObject.addProperty("password", camera.getCamBean().getDevicePwd());
                    // The size 150 is passed as a raw value, without the dp conversion used
                    // elsewhere.
                    Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(jsonObject.toString(), 150);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = bitmap;
                    deviceHandler.sendMessage(msg);
                }
            }).start();

        } else if (clickResId == R.id.imageView_device_type || clickResId == R.id.textView_device_name) {
            // Both the type icon and the name open the manual-add screen, with a title that marks
            // it as an edit.
            bundle.putInt("title", R.string.editDevice);
            startNewActivity(AddManuallyActivity.class, bundle);
        } else if (clickResId == R.id.id_linearLayout_weak) {
            //更改摄像头密码
            if (camera.status == DeviceAPI.EVENT_CONNECTED) {
                bundle.putInt("title", R.string.userSetting);
                startNewActivity(UserSettingActivity.class, bundle);
            } else {
                CameraManager.getInstance().refreshCamera(camera);
            }
        } else if (clickResId == R.id.imageView_device_play) {
            if (camera.status == DeviceAPI.EVENT_CONNECTED) {
                if (showModify(index)) {
                    return;
                }
                startNewActivity(PlayActivity.class, bundle);
            } else {
                CameraManager.getInstance().refreshCamera(camera);
            }
        } else if (clickResId == R.id.imageView_device_news) {
            if (showModify(index)) {
                return;
            }
            startNewActivity(MessageActivity.class, bundle);
        } else if (clickResId == R.id.imageView_device_tf) {
            if (camera.status == DeviceAPI.EVENT_CONNECTED) {
                if (showModify(index)) {
                    return;
                }
                startNewActivity(RemoteVideoActivity.class, bundle);
            } else {
                CameraManager.getInstance().refreshCamera(camera);
            }
        } else if (clickResId == R.id.imageView_device_recharge) {
            // The renewal address ends with the SIM ICCID from the camera's bean and is opened by
            // whichever app handles ACTION_VIEW.
            String renewUrl = "http://c.vendor.example/renew/" + camera.getCamBean().getSim_iccid();
            Intent intent = new Intent();
            intent.setData(Uri.parse(renewUrl));
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else if (clickResId == R.id.imageView_device_nz) {
            if (camera.status == DeviceAPI.EVENT_CONNECTED) {
                if (showModify(index)) {
                    return;
                }
                startNewActivity(ClockSettingActivity.class, bundle);
            } else {
                CameraManager.getInstance().refreshCamera(camera);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver registered with each new view goes with that view.
        mActivity.unregisterReceiver(refreshBroadcast);
        super.onDestroyView();
    }

    public void registerRefreshReceiver(String receiverAction) {
        // Each call stores a new receiver in the field, and only the one held there can be
        // unregistered later.
        refreshBroadcast = new refreshListBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        // 广播刷新界面
        intentFilter.addAction(receiverAction);
        mActivity.registerReceiver(refreshBroadcast, intentFilter);
    }


    private class refreshListBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogcatUtils.d("收到刷新列表的广播");
            // Any matching broadcast redraws the whole list.
            deviceAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void updateStatus(String did) {
        // A status change for any device redraws the whole list; did is not used.
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void sendParamCallback(String did, int cmdID, String param) {
        // With an empty list there is no row to update.
        if (CameraManager.getInstance().getListCount() == 0) {
            return;
        }
        // Only the row for this device is redrawn; a did with a negative index is ignored.
        int pos = CameraManager.getInstance().getIndexByDid(did);
        if (pos >= 0) {
            deviceAdapter.notifyItemChanged(pos);
        }
    }
}
