/*
 * Gives each MVP screen a presenter: initView, which BaseActivity calls after initData, creates
 * and attaches it, and onDestroy detaches and drops it after EventBus unregistration.
 */
package com.lansanex.cloudphone.base

/**
 * Creates and attaches the presenter in initView, so subclasses call super.initView() first.
 */
abstract class BaseMvpActivity<V : IView, P : IPresenter<V>> : BaseActivity(), IView {

    protected var mPresenter: P? = null

    protected abstract fun createPresenter(): P

    override fun initView() {
        mPresenter = createPresenter()
        @Suppress("UNCHECKED_CAST")
        mPresenter?.attachView(this as V)
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.detachView()
        mPresenter = null
    }
}
