/*
 * Binds each MessageInfo to an item_message row. It formats the update time and fills in the title
 * and content. It registers the action button as a child click target and shows that button and
 * the separator only for message type 3.
 */
package com.lansanex.cloudphone.ui.message.adapter

import android.view.View
import android.widget.Button
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.bean.MessageInfo
import java.text.DateFormat
import java.text.SimpleDateFormat

/**
 * 获取数据后的逻辑处理
 */
class MessageAdapter(datas: List<MessageInfo>) : BaseQuickAdapter<MessageInfo, BaseViewHolder>(R.layout.item_message) {

    var datas: List<MessageInfo> = datas

    override fun convert(holder: BaseViewHolder, message: MessageInfo?) {
        if (null == message) return
        //button  点击事件
        holder.addOnClickListener(R.id.btn_message_function)

        // The pattern renders as year年month月day日 hour:minute, and updatedAt is treated as seconds,
        // so a value of 60 becomes 60000 ms.
        val simpleDateFormat: DateFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
        holder.setText(
            R.id.tv_message_update_time, TimeUtils.millis2String(message.updatedAt * 1000, simpleDateFormat)
        )
        holder.setText(R.id.tv_message_title, message.title)
        holder.setText(R.id.tv_message_content, message.content)

        val viewSeperator = holder.getView<View>(R.id.view_message_seperator)
        val btnFunction = holder.getView<Button>(R.id.btn_message_function)
        // Both branches set visibility explicitly, so a recycled row never keeps the button or
        // separator from an earlier type-3 message.
        when (message.msgtype) {
            3 -> {
                viewSeperator.visibility = View.VISIBLE
                btnFunction.visibility = View.VISIBLE
            }

            else -> {
                viewSeperator.visibility = View.GONE
                btnFunction.visibility = View.GONE
            }
        }
    }
}
