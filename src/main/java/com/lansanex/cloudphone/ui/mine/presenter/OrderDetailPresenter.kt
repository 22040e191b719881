/*
 * Loads one order for the order detail screen. It creates an OrderDetailModel as its model, and
 * getOrder passes the model's response data to the view's showOrder.
 */
package com.lansanex.cloudphone.ui.mine.presenter

import com.lansanex.cloudphone.base.BasePresenter
import com.lansanex.cloudphone.extension.ss
import com.lansanex.cloudphone.ui.mine.contract.OrderDetailContract
import com.lansanex.cloudphone.ui.mine.model.OrderDetailModel

/**
 *
 * 描述 : 订单详情的presenter
 */
class OrderDetailPresenter : BasePresenter<OrderDetailContract.Model, OrderDetailContract.View>(),
    OrderDetailContract.Presenter {

    override fun createModel(): OrderDetailContract.Model? {
        return OrderDetailModel()
    }

    override fun getOrder(openid: String, id: String) {
        // If mModel is null, the safe calls skip the request entirely.
        mModel?.getOrder(openid, id)?.ss(mModel, mView, suc = {
            mView?.showOrder(it.data)
        })
    }
}
