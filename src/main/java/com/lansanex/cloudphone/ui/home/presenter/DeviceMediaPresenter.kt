/*
 * Presenter for the device-media screen. Its only override is createModel, which gives it a new
 * DeviceMediaModel; all other behavior comes from BasePresenter.
 */
package com.lansanex.cloudphone.ui.home.presenter

import com.lansanex.cloudphone.base.BasePresenter
import com.lansanex.cloudphone.ui.home.contract.DeviceMediaContract
import com.lansanex.cloudphone.ui.home.model.DeviceMediaModel

class DeviceMediaPresenter :
    BasePresenter<DeviceMediaContract.Model, DeviceMediaContract.View>(),
    DeviceMediaContract.Presenter {

    override fun createModel(): DeviceMediaContract.Model? {
        return DeviceMediaModel()
    }
}
