/*
 * Fetches a single OrderInfo by openid and order id from the Retrofit service, returning its
 * Observable so the subscriber chooses threading and handles errors.
 */
package com.lansanex.cloudphone.ui.mine.model

import com.lansanex.cloudphone.base.BaseModel
import com.lansanex.cloudphone.bean.HttpResult
import com.lansanex.cloudphone.bean.OrderInfo
import com.lansanex.cloudphone.http.RetrofitHelper
import com.lansanex.cloudphone.ui.mine.contract.OrderDetailContract
import io.reactivex.Observable

/**
 *
 * 描述 : 订单详情的model
 */
class OrderDetailModel : BaseModel(),OrderDetailContract.Model {
    override fun getOrder(openid: String, id: String): Observable<HttpResult<OrderInfo>> {
        return RetrofitHelper.getService().getOrderDetail(openid,id)
    }
}
