/*
 * Supplies a MineModel to the "mine" screen's presenter and adds no behaviour beyond the
 * BasePresenter it extends.
 */
package com.lansanex.cloudphone.ui.mine.presenter

import com.lansanex.cloudphone.base.BasePresenter
import com.lansanex.cloudphone.ui.mine.contract.MineContract
import com.lansanex.cloudphone.ui.mine.model.MineModel

/**
 *
 * 描述 : 我的页面presenter
 */
class MinePresenter : BasePresenter<MineContract.Model, MineContract.View>(),
    MineContract.Presenter {
    override fun createModel(): MineContract.Model? {
        return MineModel()
    }
}
