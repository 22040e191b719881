package com.lansanex.cloudphone.bean

import com.google.gson.annotations.SerializedName

/**
 * 网络请求Json 分页列表实体
 */
data class BaseListResponseBody<T>(
    @SerializedName("total")
    val total: Int,
    @SerializedName("info")
    val info: List<T>,
    @SerializedName("page")
    val page: Int,
    @SerializedName("pagesize")
    val pagesize: Int,
    @SerializedName("totalpage")
    val totalpage: Int,
)
