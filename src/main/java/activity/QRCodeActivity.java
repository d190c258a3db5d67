/*
 * Scans a QR code with the device camera or decodes one from a picked album image, then adds the
 * camera it names. Both paths end in processingResults, which restarts spotting on unusable text,
 * reads the ID and credentials, and calls CommonUtils.addCamera. Success closes the screen with
 * result code 1; otherwise scanning resumes.
 */
package activity;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.bumptech.glide.Glide;
import com.devil.library.media.MediaSelectorManager;
import com.devil.library.media.common.ImageLoader;
import com.devil.library.media.listener.OnSelectMediaListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.HeaderBar;

import java.util.List;

import utils.CommonUtils;
import utils.LogcatUtils;

public class QRCodeActivity extends BaseActivity {

    private ZXingView qrCodeView;
    private static final int REQUEST_LIST_CODE = 10010;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_q_r_code;
    }

    @Override
    public void initViewAndData() {
        HeaderBar bar = findViewById(R.id.headerBar_qr_code);
        bar.setRightBtnTitle(R.string.photoAlbum);
        bar.setHeaderTitle(R.string.scanQRcode);
        bar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                finish();
            }

            @Override
            public void rightBtnOnClick(View view) {
                showAlbum();
            }
        });
        qrCodeView = findViewById(R.id.zxingView);
        qrCodeView.changeToScanQRCodeStyle();
        // Only successful decodes are acted on; brightness changes and camera open errors are
        // ignored.
        qrCodeView.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                processingResults(result);
            }

            @Override
            public void onCameraAmbientBrightnessChanged(boolean isDark) {

            }

            @Override
            public void onScanQRCodeOpenCameraError() {

            }
        });
    }

    @Override
    protected void onStart() {
        // Scanning restarts on every onStart and its camera stops on every onStop; the view is
        // released in onDestroy.
        super.onStart();
        qrCodeView.startCamera();
        qrCodeView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        qrCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        qrCodeView.onDestroy();
    }

    /**
     * A null result returns without restarting spotting, while an empty string restarts it.
     */
    void processingResults(String result) {
        if (result == null)
            return;
        if (result.length() == 0) {
            startSpot();
            return;
        }

        CommonUtils.vibrate(this);
        boolean showUser = false;
        // For plain text such as ABC123 the camera is added as ABC123 with admin/admin and
        // showUser false.
        String camID = result;
        String userName = "admin", pwd = "admin";
        // Text containing "camID" must be JSON with camID, username and password, else scanning
        // resumes. Any other text is taken as the bare ID with admin/admin, and the user fields
        // are then not shown.
        if (result.contains("camID")) {
            showUser = true;
            try {
                JsonObject jsonObject = JsonParser.parseString(result).getAsJsonObject();
                camID = jsonObject.get("camID").getAsString();
                userName = jsonObject.get("username").getAsString();
                pwd = jsonObject.get("password").getAsString();
            } catch (RuntimeException e) {
                startSpot();
                return;
            }
        }
        CommonUtils.vibrate(this);
        int ret = CommonUtils.addCamera("IPCAM", camID, userName, pwd, showUser);
        // If the add fails, scanning resumes after one second, unless the screen has stopped by
        // then (onStart resumes it on return).
        if (ret != 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        startSpot();
                    }
                }
            }, 1000);
        } else {
            // Result code 1 tells the caller a camera was added.
            setResult(1);
            finish();
        }
    }

    protected void startSpot() {
        qrCodeView.startSpot();
    }

    //显示相册
    void showAlbum() {
        // The picker is given a Glide-based image loader before it opens, set to single select
        // with no camera entry.
        MediaSelectorManager.getInstance().initImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        });
        MediaSelectorManager.openSelectMediaWithConfig(QRCodeActivity.this,
                MediaSelectorManager.getDefaultListConfigBuilder()
                        .multiSelect(false)
                        .needCamera(false)
                        .build()
                , new OnSelectMediaListener() {
                    @Override
                    public void onSelectMedia(List<String> resultList) {
                        // With single select the first path is the chosen image; it is decoded
                        // synchronously and run through the same checks as a camera scan, so a
                        // null decode ends there and an empty one restarts spotting.
                        LogcatUtils.d(resultList.get(0));
                        processingResults(QRCodeDecoder.syncDecodeQRCode(resultList.get(0)));
                    }
                });
    }
}
