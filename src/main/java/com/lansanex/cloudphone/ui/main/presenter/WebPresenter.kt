/*
 * Gives WebContract's empty presenter a WebModel through createModel and adds nothing else.
 */
package com.lansanex.cloudphone.ui.main.presenter

import com.lansanex.cloudphone.base.BasePresenter
import com.lansanex.cloudphone.ui.main.contract.WebContract
import com.lansanex.cloudphone.ui.main.model.WebModel

class WebPresenter : BasePresenter<WebContract.Model, WebContract.View>(),
    WebContract.Presenter {

    override fun createModel(): WebContract.Model? {
        return WebModel()
    }
}
