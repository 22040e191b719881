/*
 * Supplies the message screen's data layer: one call returns an Observable over a page of messages
 * for a given openid.
 */
package com.lansanex.cloudphone.ui.message.model

import com.lansanex.cloudphone.base.BaseModel
import com.lansanex.cloudphone.bean.BaseListResponseBody
import com.lansanex.cloudphone.bean.HttpResult
import com.lansanex.cloudphone.bean.MessageInfo
import com.lansanex.cloudphone.http.RetrofitHelper
import com.lansanex.cloudphone.ui.message.contract.MessageContract

import io.reactivex.Observable

/**
 * <pre>
 *      @desc    : 消息Model
 * </pre>
 */
class MessageModel : BaseModel(), MessageContract.Model {
    override fun getMessage(openid: String, pageNum: Int): Observable<HttpResult<BaseListResponseBody<MessageInfo>>> {
        // Page size is fixed at 20, so callers pick only the page number.
        return RetrofitHelper.getService().getMessage(openid, 20, pageNum)
    }
}
