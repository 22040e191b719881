/*
 * Forwards login requests to the Retrofit service. One call sends a verification code to a mobile
 * number, and the other exchanges the mobile number and code for UserInfo.
 */
package com.lansanex.cloudphone.ui.mine.model

import com.lansanex.cloudphone.base.BaseModel
import com.lansanex.cloudphone.bean.HttpResult
import com.lansanex.cloudphone.bean.UserInfo
import com.lansanex.cloudphone.http.RetrofitHelper
import com.lansanex.cloudphone.ui.mine.contract.LoginContract
import io.reactivex.Observable

/**
 *
 * description:登录model
 */
class LoginModel : BaseModel(),LoginContract.Model{

    override fun getUserInfo(mobile: String, code: String): Observable<HttpResult<UserInfo>> {
        return RetrofitHelper.getService().login(mobile,code)
    }
    override fun getRandcode(mobile: String): Observable<HttpResult<Any>> {
        return RetrofitHelper.getService().sendRandcode(mobile)
    }
}
