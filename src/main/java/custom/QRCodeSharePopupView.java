/*
 * Popup that shows a bitmap supplied through setBitmap, which must be called before the popup is
 * created because onCreate reads it once; its only button closes the popup.
 */
package custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lxj.xpopup.core.CenterPopupView;
import com.selmelin.MrCam.R;

public class QRCodeSharePopupView extends CenterPopupView implements View.OnClickListener {

    private Bitmap bitmap;

    public QRCodeSharePopupView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ImageView imageView = findViewById(R.id.imageView_device_qr_share);
        imageView.setImageBitmap(bitmap);
        findViewById(R.id.button_determine_share).setOnClickListener(this);
    }

    public QRCodeSharePopupView setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    /**
     * Any click closes the popup; nothing is reported back.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_device_share;
    }
}
