package com.lansanex.cloudphone.base

/**
 * A presenter is bound to its view between attachView and detachView.
 */
interface IPresenter<in V : IView> {
    fun attachView(mRootView: V)
    fun detachView()
}
