/*
 * Holds one order record decoded by Gson, binding JSON keys such as created_atstr to properties
 * through SerializedName.
 */
package com.lansanex.cloudphone.bean

import com.google.gson.annotations.SerializedName

/**
 * Every numeric field, ids included, is a Double, so an integral JSON value like 12 reads as 12.0
 * and prints as "12.0" unless converted; money and price stay Strings, and id is the only non-null
 * numeric field.
 */
data class OrderInfo(
    @SerializedName("buynum")
    val buynum: Double? = 0.0,
    @SerializedName("orderid")
    val orderid: Double? = 0.0,
    @SerializedName("ordersn")
    val ordersn: String? = "",
    @SerializedName("openid")
    val openid: Double? = 0.0,
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("created_atstr")
    val createdAtStr: String? = "",
    @SerializedName("paytime")
    val paytime: Double? = 0.0,
    @SerializedName("paytypestr")
    val paytypestr: String? = "",
    @SerializedName("ordertypestr")
    val ordertypestr: String? = "",
    @SerializedName("money")
    val money: String? = "",
    @SerializedName("updated_at")
    val updatedAt: String? = "",
    @SerializedName("price")
    val price: String? = "",
    @SerializedName("id")
    val id: Double = 0.0,
    @SerializedName("state")
    val state: Double? = 0.0,
    @SerializedName("buydays")
    val buydays: Double? = 0.0,
    @SerializedName("paytype")
    val paytype: Double? = 0.0,
    @SerializedName("ordertype")
    val ordertype: Double? = 0.0
)
