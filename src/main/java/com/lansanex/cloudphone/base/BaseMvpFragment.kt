/*
 * Gives each MVP tab a presenter and a one-shot lazyLoad. onViewCreated registers EventBus, marks
 * the view ready, runs initView and tries to load, and setUserVisibleHint tries again when a pager
 * shows the fragment. hasLoadData keeps it to one load per view, and onDestroyView resets both
 * flags so a recreated view loads again. A reconnect reloads whatever the load state.
 */
package com.lansanex.cloudphone.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.lansanex.cloudphone.event.NetworkChangeEvent
import com.lansanex.cloudphone.utils.Preference
import com.lansanex.cloudphone.widget.MultipleStatusView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Inflates attachLayoutRes, attaches the presenter in initView and calls lazyLoad once the view
 * exists and the fragment is visible to the user.
 */
abstract class BaseMvpFragment<V : IView, P : IPresenter<V>> : Fragment(), IView {

    protected var mPresenter: P? = null

    protected var isLogin: Boolean by Preference(Preference.LOGIN_KEY, false)

    private var isViewPrepared = false

    private var hasLoadData = false

    private var mStatusView: MultipleStatusView? = null

    protected abstract fun createPresenter(): P

    @LayoutRes
    abstract fun attachLayoutRes(): Int

    abstract fun lazyLoad()

    open fun useEventBus(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(attachLayoutRes(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
        isViewPrepared = true
        initView(view)
        lazyLoadDataIfPrepared()
    }

    open fun initView(view: View) {
        mPresenter = createPresenter()
        @Suppress("UNCHECKED_CAST")
        mPresenter?.attachView(this as V)
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            lazyLoadDataIfPrepared()
        }
    }

    @Suppress("DEPRECATION")
    private fun lazyLoadDataIfPrepared() {
        // All three must hold: a pager page made visible before its view exists loads later from
        // onViewCreated, and a second visible hint on the same view finds hasLoadData true and
        // skips.
        if (userVisibleHint && isViewPrepared && !hasLoadData) {
            hasLoadData = true
            lazyLoad()
        }
    }

    fun setStatusView(statusView: MultipleStatusView?) {
        mStatusView = statusView
    }

    fun getStatusView(): MultipleStatusView? = mStatusView

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    /**
     * Loads again when the network comes back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkChange(event: NetworkChangeEvent) {
        // Ignores hasLoadData, so each reconnect loads again while the view exists.
        if (event.isConnected && isViewPrepared) {
            lazyLoad()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
        // The presenter is detached with the view but mPresenter is kept; initView creates a new
        // one for the next view.
        mPresenter?.detachView()
        isViewPrepared = false
        hasLoadData = false
    }
}
