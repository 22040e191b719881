/*
 * Lists the user's orders page by page: start loads page 1, and reaching the end of the list loads
 * the next page while one is left. The presenter answers through showOrderSuccess or
 * showOrderFailure, which clear the loading flag; on success they also take the page and page
 * count from the answer. A tap on a row opens OrderDetailActivity for that order's id.
 */
package com.lansanex.cloudphone.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding4.view.clicks
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.base.BaseMvpActivity
import com.lansanex.cloudphone.bean.BaseListResponseBody
import com.lansanex.cloudphone.bean.OrderInfo
import com.lansanex.cloudphone.extension.onScrolledToEnd
import com.lansanex.cloudphone.extension.showPage
import com.lansanex.cloudphone.extension.showToast
import com.lansanex.cloudphone.ui.mine.adapter.MineOrderAdapter
import com.lansanex.cloudphone.ui.mine.contract.MineOrderContract
import com.lansanex.cloudphone.ui.mine.presenter.MineOrderPresenter
import java.util.concurrent.TimeUnit

/**
 * <pre>
 *   desc    : 我的订单页面, 20 a page; a row opens its detail
 * </pre>
 */
class MineOrderActivity : BaseMvpActivity<MineOrderContract.View, MineOrderContract.Presenter>(), MineOrderContract.View {

    private val mAdapter = MineOrderAdapter(mutableListOf())
    private var pageNum = 1
    private var totalPage = 1
    /**
     * True while a request is out, so the end-of-list callback, which can fire on every scroll
     * step, sends a page only once.
     */
    private var loading = false

    override fun createPresenter(): MineOrderContract.Presenter {
        return MineOrderPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_order
    }

    override fun initData() {
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_toolbar_title).text = getString(R.string.mine_order_title)
        findViewById<ImageButton>(R.id.btn_toolbar_back).clicks().throttleFirst(2, TimeUnit.SECONDS).subscribe {
            finish()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.rv_mine_order)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.getItem(position)?.let { OrderDetailActivity.start(this, it.id.toLong().toString()) }
        }
        recyclerView.onScrolledToEnd {
            // E.g. with page 1 of 4 shown, the next end loads page 2; once pageNum reaches
            // totalPage nothing more is asked.
            if (!loading && pageNum < totalPage) loadPage(pageNum + 1)
        }
    }

    override fun start() {
        loadPage(1)
    }

    private fun loadPage(page: Int) {
        loading = true
        mPresenter?.getOrder(App.userInfo?.openid.toString(), page)
    }

    override fun showOrderSuccess(data: BaseListResponseBody<OrderInfo>) {
        loading = false
        // Taken from the answer, so the next request continues from the page the backend says it
        // returned.
        pageNum = data.page
        totalPage = data.totalpage
        mAdapter.showPage(data)
    }

    override fun showOrderFailure(msg: String) {
        // The rows already shown stay, and pageNum is unchanged, so scrolling to the end asks for
        // the failed page again.
        loading = false
        showToast(this, msg)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MineOrderActivity::class.java))
        }
    }
}
