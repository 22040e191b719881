/*
 * Lets the user pick a purchase option and pay with WeChat, either for a new device or, when
 * opened with an orderId, to renew that device. The presenter loads the options into the adapter,
 * and the adapter reports the chosen days and price. pay sends the buy or renew request, and the
 * payment parameters it returns go to WXPayEntryActivity. A WxPayResultEvent then triggers the
 * matching notify request, whose success refreshes the device list and opens PaySuccessActivity.
 */
package com.lansanex.cloudphone.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.jakewharton.rxbinding4.view.clicks
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.base.BaseMvpActivity
import com.lansanex.cloudphone.bean.DeviceConfig
import com.lansanex.cloudphone.bean.DeviceMultiType
import com.lansanex.cloudphone.bean.WeChatPayParameter
import com.lansanex.cloudphone.event.RefreshDeviceListEvent
import com.lansanex.cloudphone.event.WxPayResultEvent
import com.lansanex.cloudphone.event.WxPayStatus
import com.lansanex.cloudphone.extension.showToast
import com.lansanex.cloudphone.ui.mine.adapter.AddDeviceAdapter
import com.lansanex.cloudphone.ui.mine.contract.AddDeviceContract
import com.lansanex.cloudphone.ui.mine.presenter.AddDevicePresenter
import com.lansanex.cloudphone.wxapi.WXPayEntryActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

/**
 * <pre>
 *   desc    : 购买云手机页面; started with an orderId it renews that device instead
 * </pre>
 */
class AddDeviceActivity : BaseMvpActivity<AddDeviceContract.View, AddDeviceContract.Presenter>(),
    AddDeviceContract.View, AddDeviceAdapter.AddDeviceAdapterListener {

    /**
     * Null or empty means buy mode; set in initData, before initView uses it for the title.
     */
    private var orderId: String? = null
    private var deviceConfig: DeviceConfig? = null
    private var selectedDays: String? = null
    private var selectedPrice: String? = null
    private val datas = mutableListOf<Any>()
    /**
     * Lazy, so the adapter is built on first use, once the activity exists.
     */
    private val mAdapter: AddDeviceAdapter by lazy { AddDeviceAdapter(this, datas) }

    override fun createPresenter(): AddDeviceContract.Presenter {
        return AddDevicePresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_device
    }

    override fun initData() {
        orderId = intent.getStringExtra(KEY_ORDERID)
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_toolbar_title).text =
            getString(if (orderId.isNullOrEmpty()) R.string.add_device_title else R.string.renew_device_title)
        // throttleFirst handles the first tap and drops the rest for 2 s; the pay button below has
        // the same guard, so a double tap does not send two orders.
        findViewById<ImageButton>(R.id.btn_toolbar_back).clicks().throttleFirst(2, TimeUnit.SECONDS).subscribe {
            finish()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.rv_add_device)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mAdapter.adpterListener = this
        findViewById<View>(R.id.btn_add_device_pay).clicks().throttleFirst(2, TimeUnit.SECONDS).subscribe {
            pay()
        }
    }

    override fun start() {
        mPresenter?.getUserDevice()
    }

    override fun showUserfulDevice(data: DeviceConfig) {
        deviceConfig = data
        // vip options come first, then gvip; each is marked as a device row for the adapter.
        val devices = data.vip.orEmpty() + data.gvip.orEmpty()
        devices.forEach { it.type = DeviceMultiType.TYPE_DEVICE }
        // datas is the list the adapter was created with, so it is refilled as well as passed to
        // resetDatas.
        datas.clear()
        datas.addAll(devices)
        mAdapter.resetDatas(devices)
    }

    override fun onSelectDevice(days: String, price: String) {
        selectedDays = days
        selectedPrice = price
    }

    override fun onSelectPayStyle(style: String) {
        // WeChat is the only pay style, so there is nothing to switch.
    }

    /**
     * Buys the chosen option with the card type of the list it comes from, or renews the device.
     */
    private fun pay() {
        val days = selectedDays
        val price = selectedPrice
        // Nothing is sent until the adapter has reported a choice.
        if (days == null || price == null) {
            showToast(this, getString(R.string.add_device_no_select))
            return
        }
        val openid = App.userInfo?.openid.toString()
        val renewId = orderId
        if (renewId.isNullOrEmpty()) {
            // The card type depends on which list holds the selected row: a selected vip option
            // gives vip, and any other choice, including a gvip one, gives gvip.
            val cardtype = if (deviceConfig?.vip.orEmpty().any { it.isSelected }) "vip" else "gvip"
            mPresenter?.buyDevice(days, price, cardtype, openid)
        } else {
            mPresenter?.renewDevice(days, price, renewId, openid)
        }
    }

    override fun showBuyResult(data: WeChatPayParameter) {
        startPay(data)
    }

    override fun showRenewSuccess(data: WeChatPayParameter) {
        startPay(data)
    }

    override fun showRenewFailure(msg: String) {
        showToast(this, msg)
    }

    private fun startPay(data: WeChatPayParameter) {
        val intent = Intent(this, WXPayEntryActivity::class.java)
        // The payment parameters travel as JSON in the intent.
        intent.putExtra(WXPayEntryActivity.WX_PAY_PARAMETER, Gson().toJson(data))
        startActivity(intent)
    }

    /**
     * A paid order is confirmed with the backend, which then adds or extends the device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(event: WxPayResultEvent) {
        val paidOrderId = event.orderid
        // Cancelled, denied or unknown results, and a success without an orderid, end here.
        if (event.status != WxPayStatus.PAY_SUCCESS || paidOrderId.isNullOrEmpty()) return
        // The mode comes from this screen's own orderId, while the request uses the orderid the
        // payment came back with.
        if (orderId.isNullOrEmpty()) {
            mPresenter?.buyDeviceNotify(paidOrderId)
        } else {
            mPresenter?.renewDeviceNotify(paidOrderId)
        }
    }

    override fun showBuyDeviceNotify() {
        paySuccess()
    }

    override fun showRenewDeviceNotify() {
        paySuccess()
    }

    private fun paySuccess() {
        // Posted before the success screen opens, so the home tab reloads its device list.
        EventBus.getDefault().post(RefreshDeviceListEvent())
        PaySuccessActivity.start(this)
    }

    companion object {
        private const val KEY_ORDERID = "key_orderid"

        /**
         * With no orderId the screen opens in buy mode.
         */
        fun start(context: Context, orderId: String? = null) {
            val intent = Intent(context, AddDeviceActivity::class.java)
            intent.putExtra(KEY_ORDERID, orderId)
            context.startActivity(intent)
        }
    }
}
