/*
 * Declares the login contract. The Presenter requests a Randcode for a mobile number, fetches
 * UserInfo with the mobile and a code, and runs loginSDK with an openId. loginSDK has no Model
 * counterpart, so the Model covers only the two HTTP calls.
 */
package com.lansanex.cloudphone.ui.mine.contract

import com.lansanex.cloudphone.base.IModel
import com.lansanex.cloudphone.base.IPresenter
import com.lansanex.cloudphone.base.IView
import com.lansanex.cloudphone.bean.HttpResult
import com.lansanex.cloudphone.bean.UserInfo
import io.reactivex.Observable

interface LoginContract {

    interface View : IView {
        fun showRandcodeSuccess()
        fun loginSDKSuccess(ucid:String)
        fun showUserInfo(data: UserInfo)
        fun loginSDKFailure(msg: String)
    }

    interface Presenter : IPresenter<View> {
        fun getRandcode(mobile: String)
        fun getUserInfo(mobile: String,code:String)
        fun loginSDK(openId:String)
    }

    interface Model : IModel {
        fun getRandcode(mobile: String):Observable<HttpResult<Any>>
        fun getUserInfo(mobile: String,code:String):Observable<HttpResult<UserInfo>>
    }
}
