// Stand-in for the cloud-phone media SDK (com.cyjh.ddy.media), which streams remote devices and can't be had here: only the members this app calls.
package com.cyjh.ddy.media.media;

public class ActionCode {

    /** The stand-in treats every negative action code as an error exit. */
    public static boolean isErrExitAction(int code) {
        return code < 0;
    }
}
