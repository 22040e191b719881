// Stand-in for the cloud-phone device SDK (com.cyjh.ddysdk), which commands remote devices and can't be had here: only the members this app calls.
package com.cyjh.ddysdk.order;

import android.os.Handler;
import android.os.Looper;

import com.cyjh.ddysdk.order.base.bean.DdyOrderInfo;
import com.cyjh.ddysdk.order.base.bean.SdkLoginRespone;
import com.cyjh.ddysdk.order.base.constants.DdyOrderErrorConstants;

/**
 * Answers each request on the main thread from local checks alone, commanding no remote device as
 * the SDK does. Login gives a UCID built from the openId, order detail always reports the order as
 * running, and reboot only echoes the order id. Errors come only from a missing key, openId or
 * ucid.
 */
public class DdyOrderHelper {

    /** Status the stand-in reports for every order: running. */
    private static final int STATUS_RUNNING = 2;

    private static final DdyOrderHelper INSTANCE = new DdyOrderHelper();

    private String appKey;

    public static DdyOrderHelper getInstance() {
        return INSTANCE;
    }

    /** An empty or null key leaves the helper uninitialised. */
    public void initKey(String appKey, String sdkType) {
        this.appKey = appKey;
    }

    public void requestSDKLogin(final String openId, final DdyOrderContract.TCallback<SdkLoginRespone> callback) {
        final DdyOrderErrorConstants error = !isInitialized() ? DdyOrderErrorConstants.NOT_INITIALIZED
                : isEmpty(openId) ? DdyOrderErrorConstants.INVALID_PARAM : null;
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFail(error, error == DdyOrderErrorConstants.NOT_INITIALIZED
                            ? "initKey has not been called" : "openId is empty");
                    return;
                }
                SdkLoginRespone respone = new SdkLoginRespone();
                respone.UCID = "ucid_" + openId;
                callback.onSuccess(respone);
            }
        });
    }

    public void requestOrderDetail(final long orderId, final String ucid, String deviceToken, String other,
            final DdyOrderContract.TCallback<DdyOrderInfo> callback) {
        final DdyOrderErrorConstants error = checkOrder(ucid);
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFail(error, message(error));
                    return;
                }
                DdyOrderInfo info = new DdyOrderInfo();
                info.OrderId = orderId;
                info.UCID = ucid;
                info.OrderStatus = STATUS_RUNNING;
                callback.onSuccess(info);
            }
        });
    }

    public void requestOrderReboot(final long orderId, String ucid, String deviceToken, String other,
            final DdyOrderContract.Callback<Object> callback) {
        final DdyOrderErrorConstants error = checkOrder(ucid);
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFail(error, message(error));
                } else {
                    callback.onSuccess(orderId);
                }
            }
        });
    }

    private DdyOrderErrorConstants checkOrder(String ucid) {
        if (!isInitialized()) {
            return DdyOrderErrorConstants.NOT_INITIALIZED;
        }
        return isEmpty(ucid) ? DdyOrderErrorConstants.NOT_LOGGED_IN : null;
    }

    private static String message(DdyOrderErrorConstants error) {
        return error == DdyOrderErrorConstants.NOT_INITIALIZED
                ? "initKey has not been called" : "not logged in to the SDK (no ucid)";
    }

    private boolean isInitialized() {
        return !isEmpty(appKey);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
