/*
 * Wraps a response whose data payload has type T, inheriting code and msg.
 */
package com.lansanex.cloudphone.bean

import com.google.gson.annotations.SerializedName

data class HttpResult<T>(
    @SerializedName("data") val data: T
) : BaseBean()
