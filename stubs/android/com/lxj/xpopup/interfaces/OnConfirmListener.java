// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: only the members this app calls.
package com.lxj.xpopup.interfaces;

/** Called when the confirm button of a confirm popup is tapped. */
public interface OnConfirmListener {
    void onConfirm();
}
