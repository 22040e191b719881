// Stand-in for the cloud-phone device SDK (com.cyjh.ddysdk), which commands remote devices and can't be had here: only the members this app calls.
package com.cyjh.ddysdk.device.command;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.cyjh.ddysdk.device.base.constants.DdyDeviceErrorConstants;
import com.cyjh.ddysdk.order.base.bean.DdyOrderInfo;

import java.io.ByteArrayOutputStream;

public class DdyDeviceCommandHelper {

    /** haveSysEnvironment's answer when the preset environment is ready. */
    private static final String ENVIRONMENT_READY = "3";
    private static final String NO_ORDER_INFO = "order info is null";

    private static final DdyDeviceCommandHelper INSTANCE = new DdyDeviceCommandHelper();


    public static DdyDeviceCommandHelper getInstance() {
        return INSTANCE;
    }

    public void haveSysEnvironment(DdyOrderInfo orderInfo, DdyDeviceCommandContract.Callback<String> callback) {
        answer(orderInfo, callback, ENVIRONMENT_READY);
    }

    public void installSysEnvironment(DdyOrderInfo orderInfo, DdyDeviceCommandContract.Callback<Integer> callback) {
        answer(orderInfo, callback, 0);
    }

    public void shake(DdyOrderInfo orderInfo, DdyDeviceCommandContract.Callback<String> callback) {
        answer(orderInfo, callback, "shake");
    }

    public void scan(DdyOrderInfo orderInfo, DdyDeviceCommandContract.Callback<String> callback) {
        answer(orderInfo, callback, "scan");
    }

    /** Answers with a PNG of width x height in one plain colour. */
    public void screencap(final DdyOrderInfo orderInfo, final int width, final int height,
            final DdyDeviceCommandContract.ScreenCap.IView view) {
        post(new Runnable() {
            @Override
            public void run() {
                if (orderInfo == null) {
                    view.updateScreenCapFailure(0, DdyDeviceErrorConstants.NO_ORDER_INFO, NO_ORDER_INFO);
                    return;
                }
                if (width <= 0 || height <= 0) {
                    view.updateScreenCapFailure(orderInfo.OrderId, DdyDeviceErrorConstants.INVALID_PARAM,
                            "bad size " + width + "x" + height);
                    return;
                }
                // The picture is a blank dark bitmap of the asked size, not the remote device's
                // screen.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.DKGRAY);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                bitmap.recycle();
                view.updateScreenCap(orderInfo.OrderId, out.toByteArray());
            }
        });
    }

    /**
     * In this stub each command answers on the main looper with the fixed result passed in here,
     * and fails only when the order is null; the device SDK sends the command to the remote device
     * instead.
     */
    private <T> void answer(final DdyOrderInfo orderInfo, final DdyDeviceCommandContract.Callback<T> callback,
            final T result) {
        post(new Runnable() {
            @Override
            public void run() {
                if (orderInfo == null) {
                    callback.failuer(DdyDeviceErrorConstants.NO_ORDER_INFO, NO_ORDER_INFO);
                } else {
                    callback.success(result);
                }
            }
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
