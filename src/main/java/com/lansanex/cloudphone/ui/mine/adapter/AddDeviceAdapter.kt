/*
 * A RecyclerView adapter over a mixed list of title rows, DeviceConfigInfo plan rows and PayInfo
 * payment rows. getItemViewType maps each item to its DeviceMultiType ordinal, and
 * onCreateViewHolder picks the matching holder. Tapping a plan or payment row reruns selection
 * over the whole list so that only the tapped row of that kind is marked, then redraws the list
 * and reports the choice through adpterListener. The datas list is mutated in place, so the list
 * the caller passed in sees every added row and selection change.
 */
package com.lansanex.cloudphone.ui.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.bean.DeviceConfigInfo
import com.lansanex.cloudphone.bean.DeviceMultiType

class AddDeviceAdapter(private val context: Context, private var datas: MutableList<Any>) : RecyclerView.Adapter<AddDeviceAdapter.BaseViewHolder>() {

    /**
     * Set by the host screen; while it is null, taps still change the selection but nothing is
     * reported.
     */
    var adpterListener: AddDeviceAdapterListener? = null

    interface AddDeviceAdapterListener {
        fun onSelectDevice(days: String, price: String)
        fun onSelectPayStyle(style: String)
    }

    /**
     * Inserts a title at index 0 and appends a second title and one preselected payment row, so
     * plans already in datas sit between the two titles, e.g. [planA, planB] becomes [title,
     * planA, planB, title, pay]; each call adds these three rows again.
     */
    fun resetDatas(devices: List<Any>) {
        this.datas.add(0, DeviceTitle("选择套餐", DeviceMultiType.TYPE_TITLE))
        this.datas.add(DeviceTitle("选择支付方式", DeviceMultiType.TYPE_TITLE))
        this.datas.add(PayInfo(
            "icon_wechat",
            "微信",
            true,
            DeviceMultiType.TYPE_PAY,
            1))
        notifyDataSetChanged()
    }

    // 创建 ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Only title and device types are matched directly; any other value, including -1 from an
        // unknown item, gets the payment holder.
        return if (viewType == DeviceMultiType.TYPE_TITLE.ordinal) {
            DeviceTitleHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_add_device_title, null))
        } else if (viewType == DeviceMultiType.TYPE_DEVICE.ordinal){
            DeviceSelectHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_add_device_device, null))
        } else {
            DevicePayHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_add_device_paystyle, null))
        }
    }

    // 获取模板类型
    override fun getItemViewType(position: Int): Int {
        val data = datas[position]
        // Items of any other class return -1.
        return when (data) {
            is DeviceTitle -> {
                data.type.ordinal
            }
            is DeviceConfigInfo -> {
                data.type.ordinal
            }
            is PayInfo -> {
                data.type.ordinal
            }
            else -> {-1}
        }
    }

    // 获取数量
    override fun getItemCount(): Int {
        return datas.size
    }

    //绑定View
    override fun onBindViewHolder(baseHolder: BaseViewHolder, position: Int) {

        when (val data = datas[position]) {
            is DeviceTitle -> {
                val holder = baseHolder as DeviceTitleHolder
                holder.titleTV.text = data.title
            }
            is DeviceConfigInfo -> {
                val holder = baseHolder as DeviceSelectHolder
                checkSelectedStatus(holder.container, holder.selectIV, data.isSelected)
                // A null days or price falls back to an empty string, so the row shows only the
                // unit suffix.
                holder.dayTV.text = (data.days ?: "").toString() + "天"
                holder.payTV.text = (data.price ?: "").toString() + "元"
                holder.container.setOnClickListener {
                    // Reads the holder's current adapter position at click time rather than the
                    // position captured at bind, since rows may have shifted since binding.
                    val position = holder.adapterPosition
                    changeDeviceSelect(position)
                    adpterListener?.let {
                        val selected = datas[position] as DeviceConfigInfo
                        // toString on a null days or price passes the text "null" to the listener.
                        it.onSelectDevice(selected.days.toString(), selected.price.toString())
                    }
                }
            }
            is PayInfo -> {
                val holder = baseHolder as DevicePayHolder
                checkSelectedStatus(holder.container, holder.selectIV, data.isSelected)
                holder.iconIV.setImageResource(context.resources.getIdentifier(data.payIcon, "mipmap", context.packageName))
                holder.payNameTV.text = data.payName
                holder.container.setOnClickListener {
                    val position = holder.adapterPosition
                    changePayStyleSelect(position)
                    // Reports the fixed style "wx"; the row's payStyle field is not passed on.
                    adpterListener?.onSelectPayStyle("wx")
                }
            }
        }
    }

    //创建ViewHolder
    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    class DeviceTitleHolder(itemView: View) : BaseViewHolder(itemView) {
        val titleTV: TextView = itemView.findViewById(R.id.tv_add_device_title)
    }

    class DeviceSelectHolder (itemView: View) : BaseViewHolder(itemView) {
        val container: ViewGroup = itemView.findViewById(R.id.rl_add_device_device_container)
        val dayTV: TextView = itemView.findViewById(R.id.tv_add_device_device_day)
        val payTV: TextView = itemView.findViewById(R.id.tv_add_device_device_pay)
        val selectIV: ImageView = itemView.findViewById(R.id.iv_add_device_device_select)
    }

    class DevicePayHolder (itemView: View) : BaseViewHolder(itemView){
        val container: ViewGroup = itemView.findViewById(R.id.rl_add_device_paystyle_container)
        val iconIV: ImageView = itemView.findViewById(R.id.iv_add_device_paystyle_icon)
        val payNameTV: TextView = itemView.findViewById(R.id.tv_add_device_paystyle_style)
        val selectIV: ImageView = itemView.findViewById(R.id.iv_add_device_paystyle_select)
    }

    /**
     * Swaps both the row background and the tick icon between their selected and normal drawables.
     */
    private fun checkSelectedStatus(background: ViewGroup, imageView: ImageView, isSelected: Boolean) {
        if (isSelected) {
            background.setBackgroundResource(R.drawable.bg_device_select_selected)
            imageView.setImageResource(R.mipmap.select_selected)
        } else {
            background.setBackgroundResource(R.drawable.bg_device_select_normal)
            imageView.setImageResource(R.mipmap.selected_normal)

        }
    }

    /**
     * index counts every item, not only plans, so it lines up with adapter positions, e.g. with
     * [title, planA, planB] position 2 selects planB and clears planA; payment rows are untouched,
     * so plan and payment selections stay independent.
     */
    private fun changeDeviceSelect(position: Int) {
        var index = 0
        for (data in datas) {
            if (data is DeviceConfigInfo) {
                data.isSelected = index == position
            }
            index ++
        }
        // Full refresh, because the previously selected row could be at any position.
        notifyDataSetChanged()
    }

    /**
     * Same position-matching scheme as changeDeviceSelect, applied only to PayInfo rows.
     */
    private fun changePayStyleSelect(position: Int) {
        var index = 0
        for (data in datas) {
            if (data is PayInfo) {
                data.isSelected = index == position
            }
            index ++
        }
        notifyDataSetChanged()
    }

    private data class DeviceTitle(val title: String, val type: DeviceMultiType)
    /**
     * isSelected is a var so selection can be changed in place without replacing the item.
     */
    private data class PayInfo (
        val payIcon: String,
        val payName: String,
        var isSelected: Boolean,
        val type: DeviceMultiType,
        val payStyle: Int
    )

}
