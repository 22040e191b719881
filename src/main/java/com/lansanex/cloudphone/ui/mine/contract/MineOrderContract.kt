/*
 * Declares the contract for a paged order list. The Presenter takes an openid and pageNum, and the
 * Model returns the matching Observable. The View gets either a BaseListResponseBody of OrderInfo
 * or a failure message.
 */
package com.lansanex.cloudphone.ui.mine.contract

import com.lansanex.cloudphone.base.IModel
import com.lansanex.cloudphone.base.IPresenter
import com.lansanex.cloudphone.base.IView
import com.lansanex.cloudphone.bean.BaseListResponseBody
import com.lansanex.cloudphone.bean.HttpResult
import com.lansanex.cloudphone.bean.OrderInfo
import io.reactivex.Observable

interface MineOrderContract {

    interface View : IView {

        fun showOrderSuccess(data: BaseListResponseBody<OrderInfo>)

        fun showOrderFailure(msg: String)
    }

    interface Presenter : IPresenter<View> {
        fun getOrder(openid: String,pageNum: Int)
    }

    interface Model : IModel {
        fun getOrder(openid: String,pageNum: Int): Observable<HttpResult<BaseListResponseBody<OrderInfo>>>
    }
}
