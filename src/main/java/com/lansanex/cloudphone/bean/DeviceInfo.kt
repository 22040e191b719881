/*
 * Holds one device record parsed from JSON, with snake_case keys mapped to camelCase properties.
 */
package com.lansanex.cloudphone.bean

import com.google.gson.annotations.SerializedName

/**
 * Only name is mutable, so it can change after parsing; openid, id and devicetype are read as
 * Double.
 */
data class DeviceInfo(
    @SerializedName("updated_at") val updatedAt: String? = "",
    @SerializedName("orderid") val orderid: String = "",
    @SerializedName("openid") val openid: Double? = 0.0,
    @SerializedName("name") var name: String? = "",
    @SerializedName("endtime") val endtime: Long = 0,
    @SerializedName("created_at") val createdAt: String? = "",
    @SerializedName("id") val id: Double? = 0.0,
    @SerializedName("state") val state: Int = 0,
    @SerializedName("devicetype") val devicetype: Double? = 0.0
)
