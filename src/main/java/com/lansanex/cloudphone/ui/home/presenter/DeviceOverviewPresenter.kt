/*
 * Drives one cloud device's overview screen: renaming goes through the model, while order detail,
 * screenshots and reboots call the SDK helpers directly. Order detail fetched by getOrderInfo or
 * deviceStatus is cached in orderInfo, and screenCap and the no-argument deviceStatus read that
 * cache, so a fetch should succeed before screenCap runs. The WithRefresh variants fetch fresh
 * detail first and act only when the status is 2. Results reach the view through null-safe calls,
 * so nothing is reported when no view is attached.
 */
package com.lansanex.cloudphone.ui.home.presenter

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.cyjh.ddysdk.device.base.constants.DdyDeviceErrorConstants
import com.cyjh.ddysdk.device.command.DdyDeviceCommandContract
import com.cyjh.ddysdk.device.command.DdyDeviceCommandHelper
import com.cyjh.ddysdk.order.DdyOrderContract
import com.cyjh.ddysdk.order.DdyOrderHelper
import com.cyjh.ddysdk.order.base.bean.DdyOrderInfo
import com.cyjh.ddysdk.order.base.constants.DdyOrderErrorConstants
import com.lansanex.cloudphone.base.BasePresenter
import com.lansanex.cloudphone.extension.ss
import com.lansanex.cloudphone.ui.home.contract.DeviceOverviewContact
import com.lansanex.cloudphone.ui.home.model.DeviceOverviewModel
import java.util.regex.Pattern

class DeviceOverviewPresenter :
    BasePresenter<DeviceOverviewContact.Model, DeviceOverviewContact.View>(),
    DeviceOverviewContact.Presenter {

    companion object {
        private const val TAG = "DeviceOverviewPresenter"
    }

    /**
     * Last order detail from either fetch; it stays null until one succeeds and is overwritten by
     * each later success.
     */
    private var orderInfo: DdyOrderInfo? = null

    override fun createModel(): DeviceOverviewContact.Model? {
        return DeviceOverviewModel()
    }

    override fun updateDeviceName(
        deviceId: String,
        deviceName: String,
        openid: String
    ) {
        // Does nothing when there is no model. Inside run the call resolves to the model's
        // updateDeviceName, the innermost receiver, so this method does not call itself.
        mModel?.run {
            updateDeviceName(deviceId, deviceName, openid)?.ss(
                mModel,
                mView
            ) {
                mView?.run {
                    updateDeviceNameSuccess()
                }
            }
        }
    }

    override fun getOrderInfo(orderId: Long, ucid: String) {
        DdyOrderHelper.getInstance()
            .requestOrderDetail(orderId, ucid, getDeviceToken(), "",
                object : DdyOrderContract.TCallback<DdyOrderInfo>() {
                    override fun onSuccess(info: DdyOrderInfo) {
                        LogUtils.eTag(TAG, "onSuccess(): " + GsonUtils.toJson(info))
                        // Cached before the view is told, so a screenshot requested from
                        // showOrderInfoSuccess already sees this order.
                        orderInfo = info
                        mView?.run {
                            showOrderInfoSuccess()
                        }
                    }

                    override fun onFail(error: DdyOrderErrorConstants, msg: String) {
                        LogUtils.eTag(TAG, "onFail(): code=" + error.value() + " msg=" + msg)
                        mView?.run {
                            showOrderInfoFailure()
                        }
                    }
                })
    }

    override fun screenCapWithRefresh(orderId: Long, ucid: String) {
        // Example: a fresh status of 5 makes the view get phoneUnableOperate and then
        // showScreenCapFailure. A failed fetch passes 0 on, so the view gets showOrderInfoFailure
        // and then showScreenCapFailure.
        deviceStatus(orderId, ucid) {
            if (it == 2) {
                screenCap()
            } else {
                mView?.showScreenCapFailure()
            }
        }
    }

    override fun screenCap() {
        // Uses the cached orderInfo rather than a fresh fetch. The image is requested at full
        // screen width and 184 dp tall, for example 552 px on a density-3 screen.
        DdyDeviceCommandHelper.getInstance().screencap(
            orderInfo,
            ScreenUtils.getScreenWidth(),
            ConvertUtils.dp2px(184F),
            object : DdyDeviceCommandContract.ScreenCap.IView {
                override fun updateScreenCap(orderid: Long, imageBytes: ByteArray) {
                    mView?.run {
                        showScreenCapSuccess(ImageUtils.bytes2Bitmap(imageBytes))
                    }
                }

                override fun updateScreenCapFailure(
                    orderid: Long,
                    errcode: DdyDeviceErrorConstants,
                    msg: String
                ) {
                    LogUtils.e(TAG, "orderid= $orderid errcode= ${errcode.name} msg: $msg")
                    mView?.showScreenCapFailure()
                }
            }
        )
    }

    override fun rebootDevice(orderId: Long, ucid: String) {
        DdyOrderHelper.getInstance()
            .requestOrderReboot(orderId, ucid, getDeviceToken(), "",
                object : DdyOrderContract.Callback<Any>() {
                    override fun onSuccess(info: Any) {
                        mView?.run {
                            showRebootSuccess()
                        }
                    }

                    override fun onFail(error: DdyOrderErrorConstants, msg: String) {
                        // The SDK message is shown only when it contains at least one CJK
                        // ideograph. Any other message is replaced by a fixed Chinese fallback.
                        if (isContainChinese(msg)) {
                            mView?.run {
                                showRebootFailure(msg)
                            }
                        } else {
                            mView?.run {
                                showRebootFailure("设备重启失败，请稍后再试")
                            }
                        }
                    }

                })
    }

    override fun rebootDeviceWithRefresh(orderId: Long, ucid: String) {
        // Here any status other than 2 shows a fixed "failed to get device info" message, even
        // when the fetch itself succeeded with a different status.
        deviceStatus(orderId, ucid) {
            if (it == 2) {
                rebootDevice(orderId, ucid)
            } else {
                mView?.showRebootFailure("获取设备信息失败，稍后再试")
            }
        }
    }

    private fun getDeviceToken() = ""

    /**
     * Refreshes the order detail, caches it, lets deviceStatus() report unusable states to the
     * view, and then passes OrderStatus to callBack. On failure the view gets showOrderInfoFailure
     * and callBack receives 0.
     */
    fun deviceStatus(orderId: Long, ucid: String, callBack: ((status: Int) -> Unit)? = null) {
        DdyOrderHelper.getInstance()
            .requestOrderDetail(orderId, ucid, getDeviceToken(), "",
                object : DdyOrderContract.TCallback<DdyOrderInfo>() {
                    override fun onSuccess(info: DdyOrderInfo) {
                        LogUtils.eTag(TAG, "onSuccess(): " + GsonUtils.toJson(info))
                        orderInfo = info
                        deviceStatus()
                        callBack?.run {
                            invoke(info.OrderStatus)
                        }
                    }

                    override fun onFail(error: DdyOrderErrorConstants, msg: String) {
                        LogUtils.eTag(TAG, "onFail(): code=" + error.value() + " msg=" + msg)
                        mView?.run {
                            showOrderInfoFailure()
                        }
                        callBack?.run {
                            invoke(0)
                        }
                    }
                })
    }

    /**
     * Maps the cached status to view messages: 7, 6, 5 and -2 each call phoneUnableOperate with
     * their own fixed text. Status 2, any other value and a null orderInfo send nothing. Returns
     * the status, or 0 when nothing is cached.
     */
    fun deviceStatus(): Int {
        when (orderInfo?.OrderStatus) {
            7 -> {
                mView?.phoneUnableOperate("设备重置中")
            }
            6 -> {
                mView?.phoneUnableOperate("设备异常")
            }
            5 -> {
                mView?.phoneUnableOperate("设备重启中")
            }
            2 -> {
                // 正常状态
            }
            -2 -> {
                mView?.phoneUnableOperate("设备维护中")
            }
            else -> {

            }
        }
        return orderInfo?.OrderStatus ?: 0
    }

    /**
     * True when any character falls in U+4E00 to U+9FA5, because find() looks for a single match
     * anywhere in the string. For example, "重启失败" gives true, while "timeout" and an empty string
     * give false.
     */
    private fun isContainChinese(str: String): Boolean {
        if (Pattern.compile("[\u4E00-\u9FA5]").matcher(str).find()) {
            return true
        }
        return false
    }
}
