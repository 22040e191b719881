/*
 * Loads the user's device list: getDeviceList asks the model for the list by openid. In the lambda
 * it passes to ss, it hands the response's data to the view's showDeviceList.
 */
package com.lansanex.cloudphone.ui.home.presenter

import com.lansanex.cloudphone.base.BasePresenter
import com.lansanex.cloudphone.extension.ss
import com.lansanex.cloudphone.ui.home.contract.HomeContract
import com.lansanex.cloudphone.ui.home.model.HomeModel

class HomePresenter : BasePresenter<HomeContract.Model, HomeContract.View>(), HomeContract.Presenter {

    override fun createModel(): HomeContract.Model? {
        return HomeModel()
    }

    override fun getDeviceList(openid: String) {
        // Does nothing when there is no model. Inside run the call resolves to the model's
        // getDeviceList, so this method does not call itself.
        mModel?.run {
            getDeviceList(openid)?.ss(mModel, mView) {
                mView?.showDeviceList(it.data)
            }
        }
    }

}
