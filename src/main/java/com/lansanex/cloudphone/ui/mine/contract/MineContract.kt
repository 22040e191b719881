/*
 * Declares an empty contract, so View, Presenter and Model add nothing to their base interfaces.
 */
package com.lansanex.cloudphone.ui.mine.contract

import com.lansanex.cloudphone.base.IModel
import com.lansanex.cloudphone.base.IPresenter
import com.lansanex.cloudphone.base.IView

interface MineContract {
    interface View : IView

    interface Presenter : IPresenter<View>

    interface Model : IModel

}
