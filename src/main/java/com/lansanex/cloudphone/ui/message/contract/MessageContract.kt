/*
 * Declares the message screen's MVP contract. The Model returns an Observable of a paged
 * MessageInfo list for an openid and page number. The Presenter requests that page, and the View
 * gets either the list body or a failure message.
 */
package com.lansanex.cloudphone.ui.message.contract

import com.lansanex.cloudphone.base.IModel
import com.lansanex.cloudphone.base.IPresenter
import com.lansanex.cloudphone.base.IView
import com.lansanex.cloudphone.bean.BaseListResponseBody
import com.lansanex.cloudphone.bean.HttpResult
import com.lansanex.cloudphone.bean.MessageInfo
import io.reactivex.Observable

/**
 *  这个类定义为契约类，用于定义MessageActivity 所涉及的所有方法。。
 */
interface MessageContract {

    interface View : IView {
        fun showMessageSuccess(data: BaseListResponseBody<MessageInfo>)
        fun showMessageFailure(msg: String)
    }

    interface Model : IModel {
        fun getMessage(openid: String, pageNum: Int): Observable<HttpResult<BaseListResponseBody<MessageInfo>>>
    }

    interface Presenter : IPresenter<View> {
        fun getMessage(openid: String, pageNum: Int)
    }

}
