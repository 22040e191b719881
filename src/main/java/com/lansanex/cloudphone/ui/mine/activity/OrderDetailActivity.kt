/*
 * Shows one order's details: the order id arrives in the launching intent, start asks the
 * presenter for that order with the current user's openid, and showOrder fills the labels. Toolbar
 * back and a copy button are the only interactions, and both are throttled to one tap per 2
 * seconds. A lazily built popup backs the presenter's loading callbacks.
 */
package com.lansanex.cloudphone.ui.mine.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView

import com.jakewharton.rxbinding4.view.clicks
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.base.BaseMvpActivity
import com.lansanex.cloudphone.bean.OrderInfo
import com.lansanex.cloudphone.extension.showToast
import com.lansanex.cloudphone.ui.mine.contract.OrderDetailContract
import com.lansanex.cloudphone.ui.mine.presenter.OrderDetailPresenter

import java.util.concurrent.TimeUnit

/**
 * <pre>
 *   desc    : 订单详情页面
 * </pre>
 */
class OrderDetailActivity : BaseMvpActivity<OrderDetailContract.View, OrderDetailPresenter>(), OrderDetailContract.View {
    /*********************************************************************************
     * Presenter
     ********************************************************************************/
    override fun createPresenter(): OrderDetailPresenter {
        return OrderDetailPresenter()
    }

    /*********************************************************************************
     * Base
     ********************************************************************************/

    override fun getLayoutId(): Int {
        return R.layout.activity_order_deail
    }

    /**
     * Empty until initData reads the intent extra; start relies on it being set first.
     */
    private var orderId = ""

    override fun initData() {
        orderId = intent.getStringExtra(KEY_ORDERID)
    }

    override fun start() {
        // If App.userInfo or its openid is null, toString() on the nullable value sends the text
        // "null" as the openid.
        mPresenter?.getOrder(App.userInfo?.openid.toString(), orderId)
    }

    override fun initView() {
        super.initView()
        setSupportActionBar(findViewById(R.id.toolbar))
        //返回关闭页面
        val btnToolbarBack = findViewById<ImageButton>(R.id.btn_toolbar_back)
        findViewById<TextView>(R.id.tv_toolbar_title).text = resources.getString(R.string.order_detail_title)
        btnToolbarBack.clicks().throttleFirst(2, TimeUnit.SECONDS).subscribe {
            finish()
        }
        //订单号复制
        val tvOrderNumberCopy = findViewById<TextView>(R.id.tv_order_detail_order_number_copy)
        // Copies orderId from the intent, not the ordersn shown on screen, under the clip label
        // order_num.
        tvOrderNumberCopy.clicks().throttleFirst(2, TimeUnit.SECONDS).subscribe {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("order_num", orderId))
            // The toast wraps the id in double quotes, e.g. id 123 gives "123"复制成功.
            showToast(this@OrderDetailActivity, """"$orderId"复制成功""")
        }
    }

    override fun showOrder(data: OrderInfo) {
        findViewById<TextView>(R.id.tv_order_detail_order_num).text = data.ordersn.toString()
        findViewById<TextView>(R.id.tv_order_detail_order_time).text = data.createdAtStr
        findViewById<TextView>(R.id.tv_order_detail_order_type).text = data.ordertypestr
        // Units are appended as text: buydays 30 shows 30天 and price 9.9 shows 9.9元, using each
        // value's plain toString.
        findViewById<TextView>(R.id.tv_order_detail_order_package).text = data.buydays.toString() + "天"
        findViewById<TextView>(R.id.tv_order_detail_order_pay).text = data.price.toString() + "元"
        findViewById<TextView>(R.id.tv_order_detail_order_pay_style).text = data.paytypestr
    }

    override fun showLoading() {
        // Calls the base implementation first, then also shows the popup; hideLoading mirrors
        // this.
        super.showLoading()
        loadingDialog.show()
    }

    override fun hideLoading() {
        super.hideLoading()
        loadingDialog.dismiss()
    }

    private val loadingDialog: LoadingPopupView by lazy {
        XPopup.Builder(this@OrderDetailActivity).asLoading()
    }

    companion object {
        private const val KEY_ORDERID = "key_orderid"
        /**
         * orderId is stored as a string extra under KEY_ORDERID, which initData reads back.
         */
        fun start(context: Context, orderId: String, bundle: Bundle? = null) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra(KEY_ORDERID, orderId)
            context.startActivity(intent)
        }
    }
}
