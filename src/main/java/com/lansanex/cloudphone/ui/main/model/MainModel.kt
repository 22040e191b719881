/*
 * Implements MainContract.Model by forwarding each call to the Retrofit service from
 * RetrofitHelper and returning that Observable unchanged.
 */
package com.lansanex.cloudphone.ui.main.model

import com.lansanex.cloudphone.base.BaseModel
import com.lansanex.cloudphone.bean.HttpResult
import com.lansanex.cloudphone.bean.UserInfo
import com.lansanex.cloudphone.http.RetrofitHelper
import com.lansanex.cloudphone.ui.main.contract.MainContract
import io.reactivex.Observable

/**
 *  获取数据
 */
class MainModel : BaseModel(), MainContract.Model {

    override fun getUserInfo(): Observable<HttpResult<UserInfo>> {
        return RetrofitHelper.getService().userInfo()
    }

    /**
     * The app key arrives as a plain String inside HttpResult.
     */
    override fun getAppKey(): Observable<HttpResult<String>> {
        return RetrofitHelper.getService().getAppKey()
    }

}
