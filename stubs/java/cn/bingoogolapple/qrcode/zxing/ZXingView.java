// Stand-in for the BGAQRCode library (not served): the scanner view as a plain view, since the
// phone camera is a device. The camera and spotting calls have no camera to drive; decodeQRCode
// decodes an image file and hands the text (null when none) to the delegate.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void changeToScanQRCodeStyle() {
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }

    public void startSpot() {
    }

    public void startSpotAndShowRect() {
    }

    public void onDestroy() {
        mDelegate = null;
    }

    /** Decodes the image file on the calling (UI) thread and passes the result to the delegate. */
    public void decodeQRCode(String picturePath) {
        String result = QRCodeDecoder.syncDecodeQRCode(picturePath);
        if (mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(result);
        }
    }
}
