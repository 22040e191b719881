/*
 * Empty model for the device-add contract; it adds nothing to BaseModel.
 */
package com.lansanex.cloudphone.ui.home.model

import com.lansanex.cloudphone.base.BaseModel
import com.lansanex.cloudphone.ui.home.contract.DeviceAddContract

class DeviceAddModel : BaseModel(), DeviceAddContract.Model {
}
