// Stand-in for the cloud-phone device SDK (com.cyjh.ddysdk), which commands remote devices and can't be had here: only the members this app calls.
package com.cyjh.ddysdk.device.camera;

import com.cyjh.ddysdk.order.base.bean.DdyOrderInfo;

public class DdyDeviceCameraHelper {

    private static final DdyDeviceCameraHelper INSTANCE = new DdyDeviceCameraHelper();

    private boolean running;
    private int frameRate;
    private int lastPing;

    public static DdyDeviceCameraHelper getInstance() {
        return INSTANCE;
    }

    /** Runs only for a known order. */
    public void start(DdyOrderInfo orderInfo, String json, int value) {
        running = orderInfo != null;
    }

    public void stop() {
        running = false;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void upMediaPing(int ping) {
        lastPing = ping;
    }

    public boolean isRunning() {
        return running;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getLastPing() {
        return lastPing;
    }
}
