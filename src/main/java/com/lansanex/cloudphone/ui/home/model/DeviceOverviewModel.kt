/*
 * Supplies the rename request for the device overview contract. It forwards the device id, new
 * name and openid to the Retrofit service's updateDevice and returns that Observable without
 * subscribing to it.
 */
package com.lansanex.cloudphone.ui.home.model

import com.lansanex.cloudphone.base.BaseModel
import com.lansanex.cloudphone.bean.HttpResult
import com.lansanex.cloudphone.http.RetrofitHelper
import com.lansanex.cloudphone.ui.home.contract.DeviceOverviewContact
import io.reactivex.Observable

class DeviceOverviewModel : BaseModel(), DeviceOverviewContact.Model {

    override fun updateDeviceName(
        deviceId: String,
        deviceName: String,
        openid: String
    ): Observable<HttpResult<Any>> = RetrofitHelper.getService().updateDevice(deviceId, deviceName, openid)
}
