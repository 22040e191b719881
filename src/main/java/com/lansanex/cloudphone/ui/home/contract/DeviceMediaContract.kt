package com.lansanex.cloudphone.ui.home.contract

import com.lansanex.cloudphone.base.IModel
import com.lansanex.cloudphone.base.IPresenter
import com.lansanex.cloudphone.base.IView

/**
 * The control screen talks to the device SDK directly, so it declares nothing of its own.
 */
interface DeviceMediaContract {

    interface View : IView

    interface Presenter : IPresenter<View>

    interface Model : IModel
}
