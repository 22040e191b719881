package com.lansanex.cloudphone.base

import io.reactivex.disposables.Disposable

/**
 * A model keeps the subscriptions of its requests, so they end with the presenter.
 */
interface IModel {
    fun addDisposable(disposable: Disposable?)
    fun onDetach()
}
