// Stand-in for the XPopup library (not served): the confirm callback of a confirm dialog.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
