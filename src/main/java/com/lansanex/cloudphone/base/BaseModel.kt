package com.lansanex.cloudphone.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseModel : IModel {

    private val mCompositeDisposable = CompositeDisposable()

    override fun addDisposable(disposable: Disposable?) {
        disposable?.let { mCompositeDisposable.add(it) }
    }

    /**
     * Disposes every request still running, so no result reaches a detached view.
     */
    override fun onDetach() {
        mCompositeDisposable.clear()
    }
}
