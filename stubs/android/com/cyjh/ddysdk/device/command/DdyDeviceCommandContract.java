// Stand-in for the cloud-phone device SDK (com.cyjh.ddysdk), which commands remote devices and can't be had here: only the members this app calls.
package com.cyjh.ddysdk.device.command;

import com.cyjh.ddysdk.device.base.constants.DdyDeviceErrorConstants;

public interface DdyDeviceCommandContract {

    abstract class Callback<T> {
        public abstract void success(T t);

        public abstract void failuer(DdyDeviceErrorConstants error, String msg);
    }

    interface ScreenCap {
        interface IView {
            void updateScreenCap(long orderid, byte[] imageBytes);

            void updateScreenCapFailure(long orderid, DdyDeviceErrorConstants errcode, String msg);
        }
    }
}
