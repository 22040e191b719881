/*
 * Declares the contract for one order. The Presenter fetches it by openid and id, and the Model
 * returns the Observable. The View only shows the OrderInfo and declares no failure callback.
 */
package com.lansanex.cloudphone.ui.mine.contract

import com.lansanex.cloudphone.base.IModel
import com.lansanex.cloudphone.base.IPresenter
import com.lansanex.cloudphone.base.IView
import com.lansanex.cloudphone.bean.HttpResult
import com.lansanex.cloudphone.bean.OrderInfo
import io.reactivex.Observable

interface OrderDetailContract {

    interface View : IView {

        fun showOrder(data:OrderInfo)
    }

    interface Presenter : IPresenter<View> {
        fun getOrder(openid: String,id:String)
    }

    interface Model : IModel {
        fun getOrder(openid: String,id:String): Observable<HttpResult<OrderInfo>>
    }
}
