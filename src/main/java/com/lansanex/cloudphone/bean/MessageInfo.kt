/*
 * Holds one message record decoded by Gson; SerializedName binds keys such as updated_at to
 * camelCase properties.
 */
package com.lansanex.cloudphone.bean

import com.google.gson.annotations.SerializedName

/**
 * Only state is a var, so it can change after decoding; every other property stays fixed.
 */
data class MessageInfo(
    @SerializedName("updated_at")
    val updatedAt: Long = 0,
    @SerializedName("openid")
    val openid: Int? = 0,
    @SerializedName("created_at")
    val createdAt: String = "",
    @SerializedName("id")
    val id: Int? = 0,
    @SerializedName("state")
    var state: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("deviceid")
    val deviceid: String = "",
    @SerializedName("orderid")
    val orderid: String? = "",
    @SerializedName("content")
    val content: String? = "",
    @SerializedName("msgtype")
    val msgtype: Int? = 0
)
