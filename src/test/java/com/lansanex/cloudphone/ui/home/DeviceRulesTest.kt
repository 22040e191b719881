/*
 * Checks two rules without any screen. PingShow splits a ping round-trip string into min, avg, max
 * and mdev only when it has exactly four slash-separated parts.
 * DeviceOverviewPresenter.deviceStatus returns the order status and tells the view for statuses
 * that block use.
 */
package com.lansanex.cloudphone.ui.home

import android.graphics.Bitmap
import com.cyjh.ddysdk.order.base.bean.DdyOrderInfo
import com.lansanex.cloudphone.AppTest
import com.lansanex.cloudphone.ui.home.activity.DeviceMediaActivity
import com.lansanex.cloudphone.ui.home.contract.DeviceOverviewContact
import com.lansanex.cloudphone.ui.home.presenter.DeviceOverviewPresenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceRulesTest : AppTest() {

    @Test
    fun pingShowTakesFourSlashSeparatedPartsOnly() {
        val ping = DeviceMediaActivity.PingShow("0.701/12.500/30.100/2.000")
        assertEquals(listOf("0.701", "12.500", "30.100", "2.000"), listOf(ping.min, ping.avg, ping.max, ping.mdev))
        // Three parts, five parts and the empty string all fall back to "?" in every field.
        for (rtt in listOf("0.7/1.2/2.0", "1/2/3/4/5", "")) {
            val bad = DeviceMediaActivity.PingShow(rtt)
            assertEquals(rtt, listOf("?", "?", "?", "?"), listOf(bad.min, bad.avg, bad.max, bad.mdev))
        }
    }

    @Test
    fun blockingStatusesTellTheUserAndRunningDoesNot() {
        val told = mutableListOf<String>()
        val view = object : DeviceOverviewContact.View {
            override fun phoneUnableOperate(msg: String) { told += msg }
            override fun updateDeviceNameSuccess() {}
            override fun showOrderInfoSuccess() {}
            override fun showOrderInfoFailure() {}
            override fun showScreenCapSuccess(bitmap: Bitmap) {}
            override fun showScreenCapFailure() {}
            override fun showRebootSuccess() {}
            override fun showRebootFailure(msg: String) {}
            override fun showLoading() {}
            override fun hideLoading() {}
        }
        val presenter = DeviceOverviewPresenter().apply { attachView(view) }
        // orderInfo is private, so the test sets the presenter's order by reflection instead of
        // loading it.
        val orderInfo = DeviceOverviewPresenter::class.java.getDeclaredField("orderInfo").apply { isAccessible = true }
        // With no order info set, the status is 0.
        assertEquals(0, presenter.deviceStatus())
        // Statuses 7, 6, 5 and -2 each send one message to phoneUnableOperate. Statuses 2 and 3
        // send none, so listOfNotNull gives an empty list for them.
        for ((status, message) in listOf(7 to "设备重置中", 6 to "设备异常", 5 to "设备重启中", -2 to "设备维护中", 2 to null, 3 to null)) {
            told.clear()
            orderInfo.set(presenter, DdyOrderInfo().apply { OrderStatus = status })
            assertEquals(status, presenter.deviceStatus())
            assertEquals(listOfNotNull(message), told)
        }
    }
}
