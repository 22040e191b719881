/*
 * Wraps the device purchase and renewal endpoints of the Retrofit service for the add-device
 * presenter. Each method returns the service's Observable unchanged, so the subscriber chooses
 * threading and handles errors. Purchase and renewal each pair a request call, which yields WeChat
 * payment parameters, with a notify call keyed by order id.
 */
package com.lansanex.cloudphone.ui.mine.model

import com.lansanex.cloudphone.base.BaseModel
import com.lansanex.cloudphone.bean.DeviceConfig
import com.lansanex.cloudphone.bean.HttpResult
import com.lansanex.cloudphone.bean.WeChatPayParameter
import com.lansanex.cloudphone.http.RetrofitHelper
import com.lansanex.cloudphone.ui.mine.contract.AddDeviceContract
import io.reactivex.Observable

/**
 *
 * 描述 : 添加设备的model
 */
class AddDeviceModel : BaseModel(), AddDeviceContract.Model {
    override fun getUserDevice(): Observable<HttpResult<DeviceConfig>> {
        return RetrofitHelper.getService().userfulDevice()
    }

    override fun buyDevice(days: String, price: String,cardtype:String, openId: String): Observable<HttpResult<WeChatPayParameter>> {
        return RetrofitHelper.getService().buyDevice(days, price,cardtype, openId)
    }

    override fun buyDeviceNotify(orderId: String): Observable<HttpResult<Any>> {
        return RetrofitHelper.getService().buySuccess(orderId)
    }

    override fun renewDevice(days: String, price: String, orderId: String,openId: String): Observable<HttpResult<WeChatPayParameter>> {
        // The service takes these arguments in a different order from this method's parameters, so
        // any change to either signature must keep this mapping aligned.
        return RetrofitHelper.getService().orderRenew(orderId,price,openId,days)
    }

    override fun renewDeviceNotify(orderId: String): Observable<HttpResult<Any>> {
        return RetrofitHelper.getService().reNewSuccess(orderId)
    }


}
