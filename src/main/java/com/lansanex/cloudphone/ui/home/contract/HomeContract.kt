/*
 * Declares how the home tab gets its devices: the presenter is asked with the user's openid, the
 * model returns the backend's paged answer, and showDeviceList takes the list body of that answer.
 */
package com.lansanex.cloudphone.ui.home.contract

import com.lansanex.cloudphone.base.IModel
import com.lansanex.cloudphone.base.IPresenter
import com.lansanex.cloudphone.base.IView
import com.lansanex.cloudphone.bean.BaseListResponseBody
import com.lansanex.cloudphone.bean.DeviceInfo
import com.lansanex.cloudphone.bean.HttpResult
import io.reactivex.Observable

/**
 * The home tab loads the user's devices for the card pager.
 */
interface HomeContract {

    interface View : IView {
        fun showDeviceList(data: BaseListResponseBody<DeviceInfo>)
    }

    interface Presenter : IPresenter<View> {
        fun getDeviceList(openid: String)
    }

    interface Model : IModel {
        fun getDeviceList(openid: String): Observable<HttpResult<BaseListResponseBody<DeviceInfo>>>
    }
}
