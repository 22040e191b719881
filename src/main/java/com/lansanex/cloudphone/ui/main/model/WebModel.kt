package com.lansanex.cloudphone.ui.main.model

import com.lansanex.cloudphone.base.BaseModel
import com.lansanex.cloudphone.ui.main.contract.WebContract

/**
 *  获取数据
 */
class WebModel : BaseModel(), WebContract.Model
