/*
 * Keeps one shared instance whose waitingDialog field links showWaitingAlert to hideWaitingAlert,
 * so a later hide call dismisses the dialog an earlier show opened. Confirm and option dialogs are
 * plain AlertDialogs that pass the user's choice to xpopup listener interfaces.
 */
package utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Confirm, option list and waiting dialogs. One waiting dialog at a time; hiding it is safe when
 * none is shown.
 */
public class DialogUtils {
    private static DialogUtils instance;
    /**
     * The waiting dialog this instance has open, or null once it is hidden.
     */
    private ProgressDialog waitingDialog;

    public static synchronized DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    public void showWaitingAlert(Context context, int resId) {
        // Dismissing first means a second show never leaves an older dialog on screen with nothing
        // holding a reference to close it.
        hideWaitingAlert();
        waitingDialog = new ProgressDialog(context);
        waitingDialog.setMessage(context.getString(resId));
        // A touch outside the dialog does not close it.
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.show();
    }

    public void hideWaitingAlert() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            // Clearing the field makes a second hide call do nothing.
            waitingDialog = null;
        }
    }

    /**
     * A null title shows the content alone. OK calls the listener, Cancel only closes.
     */
    public void showNormalAlert(Context context, String title, String content, final OnConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void showOptionDialog(Context context, String title, final String[] items, final OnSelectListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index, so the listener gets both index and
                        // text; tapping the second of {"A", "B"} passes 1 and "B".
                        listener.onSelect(which, items[which]);
                    }
                })
                .show();
    }
}
