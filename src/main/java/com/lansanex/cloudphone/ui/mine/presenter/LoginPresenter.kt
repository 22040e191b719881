/*
 * Backs the login screen with three independent actions: sending a verification code, logging in
 * with mobile and code through LoginModel, and logging in to the order SDK with an openId. The
 * first two subscribe to model Observables and forward the results to the view. The SDK login
 * skips the model and reports back through an asynchronous callback.
 */
package com.lansanex.cloudphone.ui.mine.presenter

import android.util.Log
import com.cyjh.ddysdk.order.DdyOrderContract
import com.cyjh.ddysdk.order.DdyOrderHelper
import com.cyjh.ddysdk.order.base.bean.SdkLoginRespone
import com.cyjh.ddysdk.order.base.constants.DdyOrderErrorConstants
import com.lansanex.cloudphone.base.BasePresenter
import com.lansanex.cloudphone.extension.ss
import com.lansanex.cloudphone.ui.mine.contract.LoginContract
import com.lansanex.cloudphone.ui.mine.model.LoginModel

/**
 *
 * description:登陆页面presenter
 */
class LoginPresenter : BasePresenter<LoginContract.Model,LoginContract.View>(),LoginContract.Presenter {

    override fun createModel(): LoginContract.Model? {
        return LoginModel()
    }

    override fun getUserInfo(mobile: String, code: String) {
        mModel?.getUserInfo(mobile,code)?.ss(mModel, mView, suc = {
            mView?.showUserInfo(it.data)
        })
    }

    override fun loginSDK(openId: String) {
        DdyOrderHelper.getInstance()
            .requestSDKLogin(openId, object : DdyOrderContract.TCallback<SdkLoginRespone>() {
                // Only the UCID from the response reaches the view.
                override fun onSuccess(sdkLoginRespone: SdkLoginRespone) {
                    mView?.loginSDKSuccess(sdkLoginRespone.UCID)
                }

                // The view receives only the message text, while the error constant appears only
                // in the log line.
                override fun onFail(ec: DdyOrderErrorConstants, message: String) {
                    mView?.loginSDKFailure(message)
                    Log.i("sdkLoginRespone", "登录失败,code:$ec,message:$message")
                }
            })
    }

    override fun getRandcode(mobile: String) {
        mModel?.getRandcode(mobile)?.ss(mModel,mView, suc = {
            mView?.showRandcodeSuccess()
        })
    }


}
