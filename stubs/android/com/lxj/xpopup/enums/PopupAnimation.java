// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: only the members this app calls.
package com.lxj.xpopup.enums;

/** How a popup's content enters the screen. */
public enum PopupAnimation {
    ScaleAlphaFromCenter
}
