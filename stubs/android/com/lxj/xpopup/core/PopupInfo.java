// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: only the members this app calls.
package com.lxj.xpopup.core;

/** The options an {@code XPopup.Builder} hands to the popups it creates. */
public class PopupInfo {
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean isDestroyOnDismiss = false;
    public boolean autoDismiss = true;
}
