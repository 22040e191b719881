package com.lansanex.cloudphone.bean

import com.google.gson.annotations.SerializedName

/**
 * The logged-in user; ucid is set after the device SDK login.
 */
data class UserInfo(
    @SerializedName("openid") val openid: String? = null,
    @SerializedName("username") val username: String? = null,
    var ucid: String? = null
)
