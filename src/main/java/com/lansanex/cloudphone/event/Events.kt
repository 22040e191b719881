package com.lansanex.cloudphone.event

/**
 * Posted once the user info is fetched at start-up, with the user's openid.
 */
class DDYInitializeEvent(val openId: String?)

/**
 * Asks the home tab to load the device list again, e.g. after a purchase or renewal.
 */
class RefreshDeviceListEvent

/**
 * The answer of a WeChat payment; orderid is set for PAY_SUCCESS.
 */
class WxPayResultEvent(val status: WxPayStatus, val orderid: String?)

enum class WxPayStatus {
    PAY_SUCCESS,
    PAY_CANCEL,
    PAY_DENY,
    PAY_KNOWN
}

/**
 * Posted when connectivity changes.
 */
class NetworkChangeEvent(val isConnected: Boolean)
