// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: only the members this app calls.
package com.lxj.xpopup.interfaces;

/** Called with the index and text of the item tapped in a list popup. */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
