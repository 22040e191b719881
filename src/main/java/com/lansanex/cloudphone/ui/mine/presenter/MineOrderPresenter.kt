/*
 * Loads the orders screen's list one page at a time: getOrder asks MineOrderModel for the given
 * page and forwards either the list body or the failure message to the view.
 */
package com.lansanex.cloudphone.ui.mine.presenter

import com.lansanex.cloudphone.base.BasePresenter
import com.lansanex.cloudphone.extension.sss
import com.lansanex.cloudphone.ui.mine.contract.MineOrderContract
import com.lansanex.cloudphone.ui.mine.model.MineOrderModel

/**
 *
 * description:订单界面presenter
 */
class MineOrderPresenter :BasePresenter<MineOrderContract.Model,MineOrderContract.View>(),MineOrderContract.Presenter{

    override fun createModel(): MineOrderContract.Model? {
        return MineOrderModel()
    }
    override fun getOrder(openid: String, pageNum: Int) {
        mModel?.getOrder(openid,pageNum)?.sss(mView,true,suc = {
            mView?.showOrderSuccess(it.data)
        },fail = {
            mView?.showOrderFailure(it.msg)
        })
    }

}
