package com.lansanex.cloudphone.base

/**
 * What every screen offers its presenter: a loading state around requests.
 */
interface IView {
    fun showLoading()
    fun hideLoading()
}
