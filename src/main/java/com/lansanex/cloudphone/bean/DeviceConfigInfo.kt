/*
 * Pairs a price with a day count from JSON, plus a selected flag and item type set locally.
 */
package com.lansanex.cloudphone.bean

import com.google.gson.annotations.SerializedName

data class DeviceConfigInfo(
    @SerializedName("price") val price: Int? = 0,
    @SerializedName("days") val days: Int? = 0,
) {

    // ======== 本地属性 ========
    var isSelected: Boolean= false
    var type = DeviceMultiType.TYPE_UNKNOWN

}
