/*
 * Drives the main screen. It builds a MainModel, passes the model's user-info and app-key
 * Observables to the project's ss and sss extensions, and relays SDK login by openId through
 * DdyOrderHelper. Every result reaches the view only through mView?, so when no view is attached,
 * nothing is shown.
 */
package com.lansanex.cloudphone.ui.main.presenter

import com.blankj.utilcode.util.LogUtils
import com.cyjh.ddysdk.order.DdyOrderContract
import com.cyjh.ddysdk.order.DdyOrderHelper
import com.cyjh.ddysdk.order.base.bean.SdkLoginRespone
import com.cyjh.ddysdk.order.base.constants.DdyOrderErrorConstants
import com.lansanex.cloudphone.base.BasePresenter
import com.lansanex.cloudphone.extension.ss
import com.lansanex.cloudphone.extension.sss
import com.lansanex.cloudphone.ui.main.contract.MainContract
import com.lansanex.cloudphone.ui.main.model.MainModel

class MainPresenter : BasePresenter<MainContract.Model, MainContract.View>(),
    MainContract.Presenter {

    override fun createModel(): MainContract.Model? {
        return MainModel()
    }

    /**
     * If mModel is null, the ?. chain stops here and no request or view update happens.
     */
    override fun getUserInfo() {
        mModel?.getUserInfo()?.ss(
            mModel,
            mView,
            false,
            {
                //显示UI
                mView?.showUserInfo(it.data)
            }
        )
    }

    override fun getAppKey() {
        mModel?.getAppKey()?.sss(
            mView,
            false,
            {
                // Only this call supplies a failure lambda, which passes it.msg to the view,
                // unlike getUserInfo.
                mView?.showAppKeySuccess(it.data)
            },
            {
                mView?.showAppKeyFailure(it.msg)
            }
        )

    }

    override fun loginSDK(openId: String) {
        DdyOrderHelper.getInstance().requestSDKLogin(
            openId,
            object : DdyOrderContract.TCallback<SdkLoginRespone?>() {
                override fun onFail(
                    error: DdyOrderErrorConstants,
                    msg: String
                ) {
                    // The view is told first, then the error constant and message are logged under
                    // the sdkLoginRespone tag.
                    mView?.loginSDKFailure(msg)
                    LogUtils.eTag(
                        "sdkLoginRespone",
                        "登录失败,code:$error,message:$msg"
                    )
                }

                override fun onSuccess(sdkLoginRespone: SdkLoginRespone) {
                    LogUtils.e("uuid:" + sdkLoginRespone.UCID)
                    // The view receives the response's UCID as its ucid argument.
                    mView?.loginSDKSuccess(sdkLoginRespone.UCID)
                }
            })
    }

}
