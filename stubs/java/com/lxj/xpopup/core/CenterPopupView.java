// Stand-in for the XPopup library (not served): a centred popup shown in an android Dialog. On the
// next turn of the UI thread after show() it inflates getImplLayoutId() into itself, calls
// onCreate() once and shows the dialog; dismiss(), the back key or a tap outside closes it, and
// onDismiss() follows.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.FrameLayout;

public abstract class CenterPopupView extends FrameLayout {

    private Dialog dialog;

    public CenterPopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    /** Runs once, after the layout is inflated and before the popup first shows. */
    protected void onCreate() {
    }

    /** Runs each time the popup has closed. */
    protected void onDismiss() {
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    inflate(getContext(), getImplLayoutId(), CenterPopupView.this);
                    onCreate();
                    dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(CenterPopupView.this);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            CenterPopupView.this.onDismiss();
                        }
                    });
                }
                dialog.show();
            }
        });
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
