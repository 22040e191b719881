/*
 * Drives the add-device screen through the AddDeviceModel that createModel supplies. Each method
 * gets an Observable from that model, subscribes to it through the ss or sss extension and passes
 * the unwrapped data to a matching view callback. Because of the safe calls, nothing runs when
 * mModel is null.
 */
package com.lansanex.cloudphone.ui.mine.presenter

import com.lansanex.cloudphone.base.BasePresenter
import com.lansanex.cloudphone.extension.ss
import com.lansanex.cloudphone.extension.sss
import com.lansanex.cloudphone.ui.mine.contract.AddDeviceContract
import com.lansanex.cloudphone.ui.mine.model.AddDeviceModel

/**
 *
 * 描述 : 添加设备的presenter
 */
class AddDevicePresenter :
    BasePresenter<AddDeviceContract.Model, AddDeviceContract.View>(),
    AddDeviceContract.Presenter {
    override fun createModel(): AddDeviceContract.Model? {
        return AddDeviceModel()
    }
    override fun getUserDevice() {
        mModel?.getUserDevice()?.ss(mModel, mView, suc = {
            mView?.showUserfulDevice(it.data)
        })
    }

    override fun buyDevice(days: String, price: String, cardtype: String,openId: String) {
        mModel?.buyDevice(days, price,cardtype,  openId)?.ss(mModel, mView, suc = {
            mView?.showBuyResult(it.data)
        })
    }

    override fun buyDeviceNotify(orderId: String) {
        mModel?.buyDeviceNotify(orderId)?.ss(mModel, mView, false, suc = {
            mView?.showBuyDeviceNotify()
        })
    }

    override fun renewDevice(days: String, price: String, orderId: String, openId: String) {
        // This is the only method here with a fail handler, so a failed renewal's message goes
        // straight to the view.
        mModel?.renewDevice(days, price,orderId,openId)?.sss(mView, true, suc = {
            mView?.showRenewSuccess(it.data)
        }, fail = {
            mView?.showRenewFailure(it.msg)
        })
    }

    override fun renewDeviceNotify(orderId: String) {
        mModel?.renewDeviceNotify(orderId)?.ss(mModel,mView,false,suc = {
            mView?.showRenewDeviceNotify()
        })
    }
}
