/*
 * Declares the Retrofit HTTP endpoints for login, device configuration and listing, device
 * purchase and renewal through WeChat payment parameters, orders, messages and an API key. Each
 * method returns an RxJava Observable of HttpResult, which wraps a single bean, a
 * BaseListResponseBody list, a String, or Any when only the status matters. POST methods are
 * form-encoded and send their arguments as @Field pairs, and GET methods send theirs as @Query
 * parameters.
 */
package com.lansanex.cloudphone.api

import com.lansanex.cloudphone.bean.BaseListResponseBody
import com.lansanex.cloudphone.bean.DeviceConfig
import com.lansanex.cloudphone.bean.DeviceInfo
import com.lansanex.cloudphone.bean.HttpResult
import com.lansanex.cloudphone.bean.MessageInfo
import com.lansanex.cloudphone.bean.OrderInfo
import com.lansanex.cloudphone.bean.UserInfo
import com.lansanex.cloudphone.bean.WeChatPayParameter

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @POST("v1/user/login")
    @FormUrlEncoded
    fun login(@Field("mobile") username: String, @Field("code") password: String): Observable<HttpResult<UserInfo>>

    @GET("v1/user/info")
    fun userInfo(): Observable<HttpResult<UserInfo>>

    @GET("v1/user/sendcode")
    fun sendRandcode(@Query("mobile") mobile: String): Observable<HttpResult<Any>>

    /**
     * This path starts with a slash, so Retrofit resolves it from the host root rather than under
     * any path in the base URL.
     */
    @GET("/v1/device/conf")
    fun userfulDevice(): Observable<HttpResult<DeviceConfig>>

    @POST("v1/order/buyorder")
    @FormUrlEncoded
    fun buyDevice(@Field("days") days: String, @Field("price") price: String, @Field("cardtype") cardtype: String, @Field("openid") openid: String): Observable<HttpResult<WeChatPayParameter>>

    @GET("v1/order/wxnotify")
    fun buySuccess(@Query("orderid") orderid: String): Observable<HttpResult<Any>>

    @POST("v1/order/renew")
    @FormUrlEncoded
    fun orderRenew(@Field("orderid") orderid: String, @Field("price") price: String, @Field("openid") openid: String, @Field("days") days: String): Observable<HttpResult<WeChatPayParameter>>

    @GET("v1/order/renewnotify")
    fun reNewSuccess(@Query("orderid") orderid: String): Observable<HttpResult<Any>>

    @GET("v1/device")
    fun getDeviceList(@Query("openid") openid: String): Observable<HttpResult<BaseListResponseBody<DeviceInfo>>>

    @POST("v1/device/up")
    @FormUrlEncoded
    fun updateDevice(@Field("id") id: String, @Field("name") name: String, @Field("openid") openid: String): Observable<HttpResult<Any>>


    @GET("v1/order")
    fun getOrderList(@Query("openid") openid: String, @Query("pagesize") pagesize: Int, @Query("page") page: Int): Observable<HttpResult<BaseListResponseBody<OrderInfo>>>

    @GET("v1/order/detail")
    fun getOrderDetail(@Query("openid") openid: String, @Query("id") orderid: String): Observable<HttpResult<OrderInfo>>

    @GET("v1/message")
    fun getMessage(@Query("openid") openid: String, @Query("pagesize") pagesize: Int, @Query("page") page: Int): Observable<HttpResult<BaseListResponseBody<MessageInfo>>>

    @GET("v1/apikey")
    fun getAppKey(): Observable<HttpResult<String>>
}
