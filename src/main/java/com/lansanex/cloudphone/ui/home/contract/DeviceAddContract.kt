package com.lansanex.cloudphone.ui.home.contract

import com.lansanex.cloudphone.base.IModel
import com.lansanex.cloudphone.base.IPresenter
import com.lansanex.cloudphone.base.IView

/**
 * The add card only opens the buy screen, so it declares nothing of its own.
 */
interface DeviceAddContract {

    interface View : IView

    interface Presenter : IPresenter<View>

    interface Model : IModel
}
