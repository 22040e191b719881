/*
 * Declares the web screen's MVP contract, whose View, Model and Presenter add no members of their
 * own.
 */
package com.lansanex.cloudphone.ui.main.contract

import com.lansanex.cloudphone.base.IModel
import com.lansanex.cloudphone.base.IPresenter
import com.lansanex.cloudphone.base.IView

/**
 *  这个类定义为契约类。
 */
interface WebContract {

    interface View : IView {

    }

    interface Model : IModel

    interface Presenter : IPresenter<View>

}
