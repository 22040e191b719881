/*
 * Groups two optional lists of price and day options under the vip and gvip keys.
 */
package com.lansanex.cloudphone.bean

import com.google.gson.annotations.SerializedName

data class DeviceConfig(
    @SerializedName("vip") val vip: List<DeviceConfigInfo>?,
    @SerializedName("gvip") val gvip: List<DeviceConfigInfo>?,
)
