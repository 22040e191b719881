/*
 * Common base for responses, holding a numeric code and message text.
 */
package com.lansanex.cloudphone.bean

open class BaseBean {
    //响应码
    var code: Int = 0
    //响应信息
    var msg: String = ""
}
