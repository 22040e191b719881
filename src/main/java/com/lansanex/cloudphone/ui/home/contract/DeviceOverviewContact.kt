/*
 * Declares the contract of a device card screen. The presenter takes device or order ids with the
 * user's ucid or openid, and each outcome comes back through a success or failure callback of the
 * view, with a message where one is given. Only the rename is declared as a model request.
 */
package com.lansanex.cloudphone.ui.home.contract

import android.graphics.Bitmap
import com.lansanex.cloudphone.base.IModel
import com.lansanex.cloudphone.base.IPresenter
import com.lansanex.cloudphone.base.IView
import com.lansanex.cloudphone.bean.HttpResult
import io.reactivex.Observable

/**
 * One device card: its order detail and preview from the device SDK, rename through the backend,
 * restart.
 */
interface DeviceOverviewContact {

    interface View : IView {
        fun updateDeviceNameSuccess()
        fun showOrderInfoSuccess()
        fun showOrderInfoFailure()
        fun showScreenCapSuccess(bitmap: Bitmap)
        fun showScreenCapFailure()
        fun showRebootSuccess()
        fun showRebootFailure(msg: String)
        fun phoneUnableOperate(msg: String)
    }

    interface Presenter : IPresenter<View> {
        fun updateDeviceName(deviceId: String, deviceName: String, openid: String)
        fun getOrderInfo(orderId: Long, ucid: String)
        fun screenCapWithRefresh(orderId: Long, ucid: String)
        fun screenCap()
        fun rebootDevice(orderId: Long, ucid: String)
        fun rebootDeviceWithRefresh(orderId: Long, ucid: String)
    }

    /**
     * The rename answer arrives as HttpResult with no typed payload.
     */
    interface Model : IModel {
        fun updateDeviceName(deviceId: String, deviceName: String, openid: String): Observable<HttpResult<Any>>
    }
}
