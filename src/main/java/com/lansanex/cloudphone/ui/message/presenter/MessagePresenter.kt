/*
 * Connects the message view to MessageModel: it builds the model, requests a page and hands either
 * the response's data or its error text back to the view.
 */
package com.lansanex.cloudphone.ui.message.presenter

import com.lansanex.cloudphone.base.BasePresenter
import com.lansanex.cloudphone.extension.sss
import com.lansanex.cloudphone.ui.message.contract.MessageContract
import com.lansanex.cloudphone.ui.message.model.MessageModel

/**
 * <pre>
 *      @desc    : 消息Presenter
 * </pre>
 */
class MessagePresenter : BasePresenter<MessageContract.Model, MessageContract.View>(), MessageContract.Presenter {
    override fun createModel(): MessageContract.Model? {
        return MessageModel()
    }

    override fun getMessage(openid: String, pageNum: Int) {
        // A null model skips the request, and a null view silently drops either result.
        mModel?.getMessage(openid, pageNum)?.sss(mView, false, {
            mView?.showMessageSuccess(it.data)
        }, {
            mView?.showMessageFailure(it.msg)
        })
    }
}
