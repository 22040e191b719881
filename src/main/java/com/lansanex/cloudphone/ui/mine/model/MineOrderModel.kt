/*
 * Fetches one page of the user's orders from the Retrofit service as a BaseListResponseBody of
 * OrderInfo.
 */
package com.lansanex.cloudphone.ui.mine.model

import com.lansanex.cloudphone.base.BaseModel
import com.lansanex.cloudphone.bean.BaseListResponseBody
import com.lansanex.cloudphone.bean.HttpResult
import com.lansanex.cloudphone.bean.OrderInfo
import com.lansanex.cloudphone.http.RetrofitHelper
import com.lansanex.cloudphone.ui.mine.contract.MineOrderContract
import io.reactivex.Observable

/**
 *
 * description:订单页面的model
 */
class MineOrderModel : BaseModel(),MineOrderContract.Model {
    override fun getOrder(openid: String, pageNum: Int): Observable<HttpResult<BaseListResponseBody<OrderInfo>>> {
        // The fixed 20 goes between openid and pageNum, so only the page number changes from call
        // to call.
        return RetrofitHelper.getService().getOrderList(openid,20,pageNum)
    }

}
