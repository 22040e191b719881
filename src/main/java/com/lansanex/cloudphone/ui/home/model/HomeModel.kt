/*
 * Fetches one openid's devices by returning the Retrofit service's getDeviceList Observable as is.
 * HomePresenter then passes that Observable to ss together with the model and view.
 */
package com.lansanex.cloudphone.ui.home.model

import com.lansanex.cloudphone.base.BaseModel
import com.lansanex.cloudphone.bean.BaseListResponseBody
import com.lansanex.cloudphone.bean.DeviceInfo
import com.lansanex.cloudphone.bean.HttpResult
import com.lansanex.cloudphone.http.RetrofitHelper
import com.lansanex.cloudphone.ui.home.contract.HomeContract
import io.reactivex.Observable

class HomeModel : BaseModel(), HomeContract.Model {

    override fun getDeviceList(openid: String): Observable<HttpResult<BaseListResponseBody<DeviceInfo>>> =
        RetrofitHelper.getService().getDeviceList(openid)

}
