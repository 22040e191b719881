/*
 * Carries only an orderid field read from JSON, defaulting to empty.
 */
package com.lansanex.cloudphone.bean

import com.google.gson.annotations.SerializedName

data class DeviceBuySatus(
    @SerializedName("orderid") val orderid: String? = "",
)
