/*
 * Shows the logged-in user's messages as a paged list: lazyLoad fetches page 1, and each time the
 * list reaches its end the next page is fetched. The presenter answers through showMessageSuccess
 * or showMessageFailure, which update the paging state and the adapter. A LoginEvent reloads from
 * page 1, and when logged out the list is emptied without a request.
 */
package com.lansanex.cloudphone.ui.message.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.base.BaseMvpFragment
import com.lansanex.cloudphone.bean.BaseListResponseBody
import com.lansanex.cloudphone.bean.MessageInfo
import com.lansanex.cloudphone.event.LoginEvent
import com.lansanex.cloudphone.extension.onScrolledToEnd
import com.lansanex.cloudphone.extension.showPage
import com.lansanex.cloudphone.extension.showToast
import com.lansanex.cloudphone.ui.message.adapter.MessageAdapter
import com.lansanex.cloudphone.ui.message.contract.MessageContract
import com.lansanex.cloudphone.ui.message.presenter.MessagePresenter
import com.lansanex.cloudphone.ui.mine.activity.AddDeviceActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 消息导航Fragment: the user's messages, 20 a page; a renewal reminder's button renews its device.
 */
class MessageFragment : BaseMvpFragment<MessageContract.View, MessageContract.Presenter>(), MessageContract.View {

    companion object {
        fun getInstance(): MessageFragment {
            return MessageFragment()
        }
    }

    private val mAdapter = MessageAdapter(mutableListOf())
    private var pageNum = 1
    private var totalPage = 1
    /**
     * True while a page request is out, so repeated end-of-list callbacks do not send the same
     * page twice.
     */
    private var loading = false

    override fun createPresenter(): MessageContract.Presenter {
        return MessagePresenter()
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_message
    }

    override fun initView(view: View) {
        super.initView(view)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_message)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mAdapter
        // Only a row with an orderid reacts; it opens AddDeviceActivity in renew mode for that
        // order.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val orderId = mAdapter.getItem(position)?.orderid
            if (!orderId.isNullOrEmpty()) {
                activity?.let { AddDeviceActivity.start(it, orderId) }
            }
        }
        recyclerView.onScrolledToEnd {
            // E.g. after page 2 of 3 the next end of the list loads page 3; at page 3 of 3 nothing
            // is sent.
            if (!loading && pageNum < totalPage) loadPage(pageNum + 1)
        }
    }

    override fun lazyLoad() {
        loadPage(1)
    }

    private fun loadPage(page: Int) {
        // No request is sent here, so loading stays false.
        if (!isLogin || App.userInfo == null) {
            mAdapter.setNewData(mutableListOf())
            return
        }
        loading = true
        mPresenter?.getMessage(App.userInfo?.openid.toString(), page)
    }

    override fun showMessageSuccess(data: BaseListResponseBody<MessageInfo>) {
        loading = false
        // The paging state follows the backend's answer, not the page that was asked for.
        pageNum = data.page
        totalPage = data.totalpage
        mAdapter.showPage(data)
    }

    override fun showMessageFailure(msg: String) {
        loading = false
        // Any failure, even of a later page, clears every row.
        mAdapter.setNewData(mutableListOf())
        showToast(this, msg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginState(event: LoginEvent) {
        loadPage(1)
    }
}
