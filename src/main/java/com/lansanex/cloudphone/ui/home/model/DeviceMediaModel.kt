/*
 * Empty model for the device-media contract; it adds nothing to BaseModel.
 */
package com.lansanex.cloudphone.ui.home.model

import com.lansanex.cloudphone.base.BaseModel
import com.lansanex.cloudphone.ui.home.contract.DeviceMediaContract

class DeviceMediaModel : BaseModel(), DeviceMediaContract.Model {
}
