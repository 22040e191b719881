// Stand-in for the cloud-phone device SDK (com.cyjh.ddysdk), which commands remote devices and can't be had here: only the members this app calls.
package com.cyjh.ddysdk.order;

import androidx.annotation.NonNull;

import com.cyjh.ddysdk.order.base.constants.DdyOrderErrorConstants;

public interface DdyOrderContract {

    abstract class TCallback<T> {
        // A success always carries its result, whatever nullability the caller's T has.
        public abstract void onSuccess(@NonNull T t);

        public abstract void onFail(DdyOrderErrorConstants error, String msg);
    }

    abstract class Callback<T> {
        public abstract void onSuccess(T t);

        public abstract void onFail(DdyOrderErrorConstants error, String msg);
    }
}
