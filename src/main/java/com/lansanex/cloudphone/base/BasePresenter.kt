package com.lansanex.cloudphone.base

/**
 * Holds the view while attached and the model that createModel gives on attach.
 */
abstract class BasePresenter<M : IModel, V : IView> : IPresenter<V> {

    protected var mModel: M? = null

    protected var mView: V? = null

    abstract fun createModel(): M?

    override fun attachView(mRootView: V) {
        mView = mRootView
        mModel = createModel()
    }

    override fun detachView() {
        mModel?.onDetach()
        mModel = null
        mView = null
    }
}
