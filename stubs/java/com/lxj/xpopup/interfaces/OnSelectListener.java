// Stand-in for the XPopup library (not served): the callback of an option list, with the chosen
// item's index and text.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
