// Stand-in for the cloud-phone device SDK (com.cyjh.ddysdk), which commands remote devices and can't be had here: only the members this app calls.
package com.cyjh.ddysdk.device.media;

import com.cyjh.ddysdk.device.base.constants.DdyDeviceErrorConstants;

public interface DdyDeviceMediaContract {

    interface Callback {
        void success(Object obj);

        void failuer(DdyDeviceErrorConstants errcode, String msg);
    }
}
