package com.lansanex.cloudphone.bean

import com.google.gson.annotations.SerializedName

/**
 * The parameters of a WeChat payment, and the order they pay for.
 */
data class WeChatPayParameter(
    @SerializedName("appid") val appid: String? = null,
    @SerializedName("partnerid") val partnerid: String? = null,
    @SerializedName("prepayid") val prepayid: String? = null,
    @SerializedName("package_sign") val package_sign: String? = null,
    @SerializedName("noncestr") val noncestr: String? = null,
    @SerializedName("timestamp") val timestamp: String? = null,
    @SerializedName("sign") val sign: String? = null,
    @SerializedName("orderid") val orderid: String? = null
)
