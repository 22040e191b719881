/*
 * Declares the main screen's MVP contract. The Model returns Rx Observables of HttpResult for user
 * info and an app key. The Presenter starts those loads and an SDK login by openId. The View
 * receives each outcome as a success or failure callback.
 */
package com.lansanex.cloudphone.ui.main.contract

import com.lansanex.cloudphone.base.IModel
import com.lansanex.cloudphone.base.IPresenter
import com.lansanex.cloudphone.base.IView
import com.lansanex.cloudphone.bean.HttpResult
import com.lansanex.cloudphone.bean.UserInfo
import io.reactivex.Observable

/**
 *  这个类定义为契约类，用于定义MainActivity 所涉及的所有方法。。
 */
interface MainContract {

    interface View : IView {
        fun showUserInfo(data: UserInfo)
        fun showAppKeySuccess(data: String)
        fun showAppKeyFailure(msg: String)
        fun loginSDKSuccess(ucid: String)
        fun loginSDKFailure(msg: String)
    }

    interface Model : IModel {
        fun getUserInfo(): Observable<HttpResult<UserInfo>>

        fun getAppKey(): Observable<HttpResult<String>>
    }

    interface Presenter : IPresenter<View> {
        fun getUserInfo()
        fun getAppKey()
        fun loginSDK(openId: String)
    }

}
