/*
 * Binds each OrderInfo to an item_order row through BaseQuickAdapter, showing days and price, the
 * order type text and the creation time.
 */
package com.lansanex.cloudphone.ui.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.bean.OrderInfo

class MineOrderAdapter(private var datas: List<OrderInfo>) : BaseQuickAdapter<OrderInfo, BaseViewHolder>(R.layout.item_order) {

    override fun convert(holder: BaseViewHolder, data: OrderInfo?) {
        if (data!= null) {
            // For example, buydays 30 and price 15 display as "30天（15元）"; a null item leaves the
            // row's texts unchanged.
            holder.setText(R.id.tv_order_amount, "${data.buydays}天（${data.price}元）")
            holder.setText(R.id.tv_order_type, data.ordertypestr)
            holder.setText(R.id.tv_order_time, data.createdAtStr)
        }
    }
}
