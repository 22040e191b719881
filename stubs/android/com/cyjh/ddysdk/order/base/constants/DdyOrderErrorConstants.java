// Stand-in for the cloud-phone device SDK (com.cyjh.ddysdk), which commands remote devices and can't be had here: only the members this app calls.
package com.cyjh.ddysdk.order.base.constants;

public enum DdyOrderErrorConstants {
    NOT_INITIALIZED(1),
    NOT_LOGGED_IN(2),
    INVALID_PARAM(3);

    private final int value;

    DdyOrderErrorConstants(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
