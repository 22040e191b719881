/*
 * Presenter for the device-add screen. Its only override is createModel, which gives it a new
 * DeviceAddModel; all other behavior comes from BasePresenter.
 */
package com.lansanex.cloudphone.ui.home.presenter

import com.lansanex.cloudphone.base.BasePresenter
import com.lansanex.cloudphone.ui.home.contract.DeviceAddContract
import com.lansanex.cloudphone.ui.home.model.DeviceAddModel

class DeviceAddPresenter : BasePresenter<DeviceAddContract.Model, DeviceAddContract.View>(),
    DeviceAddContract.Presenter {

    override fun createModel(): DeviceAddContract.Model? {
        return DeviceAddModel()
    }
}
