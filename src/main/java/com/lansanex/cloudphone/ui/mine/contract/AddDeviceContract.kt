/*
 * Declares the contract for buying and renewing devices and for loading a DeviceConfig. The View
 * receives results, the Presenter takes requests and the Model returns each request as an
 * Observable of HttpResult. Buy and renew each come as a pair: one call that yields a
 * WeChatPayParameter and a notify call keyed by orderId.
 */
package com.lansanex.cloudphone.ui.mine.contract

import com.lansanex.cloudphone.base.IModel
import com.lansanex.cloudphone.base.IPresenter
import com.lansanex.cloudphone.base.IView
import com.lansanex.cloudphone.bean.DeviceConfig
import com.lansanex.cloudphone.bean.HttpResult
import com.lansanex.cloudphone.bean.WeChatPayParameter
import io.reactivex.Observable

interface AddDeviceContract {
    interface View : IView {
        fun showBuyDeviceNotify()
        fun showBuyResult(data: WeChatPayParameter)
        fun showRenewFailure(msg:String)
        fun showRenewSuccess(data: WeChatPayParameter)
        fun showRenewDeviceNotify()
        fun showUserfulDevice(data: DeviceConfig)
    }

    interface Presenter : IPresenter<View> {
        fun buyDevice(days: String, price: String, cardtype:String, openId: String)
        fun buyDeviceNotify(orderId: String)
        fun renewDevice(days: String, price: String, orderId: String, openId: String)
        fun renewDeviceNotify(orderId: String)
        fun getUserDevice()
    }

    interface Model : IModel {
        /**
         * Each Model method takes the same parameters as the Presenter method of the same name,
         * but it returns the response stream instead of Unit.
         */
        fun buyDevice(days: String, price: String, cardtype:String, openId: String): Observable<HttpResult<WeChatPayParameter>>
        fun buyDeviceNotify(orderId: String): Observable<HttpResult<Any>>
        fun renewDevice(days: String, price: String, orderId: String, openId: String): Observable<HttpResult<WeChatPayParameter>>
        fun renewDeviceNotify(orderId: String): Observable<HttpResult<Any>>
        fun getUserDevice(): Observable<HttpResult<DeviceConfig>>
    }
}
