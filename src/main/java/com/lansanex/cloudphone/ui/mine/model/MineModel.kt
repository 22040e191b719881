package com.lansanex.cloudphone.ui.mine.model

import com.lansanex.cloudphone.base.BaseModel
import com.lansanex.cloudphone.ui.mine.contract.MineContract

/**
 *
 * 描述 : 我的页面
 */
class MineModel : BaseModel(), MineContract.Model {
}
