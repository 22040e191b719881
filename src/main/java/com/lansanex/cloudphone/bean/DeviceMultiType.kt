/*
 * Kinds of list item; DeviceConfigInfo starts as TYPE_UNKNOWN until assigned.
 */
package com.lansanex.cloudphone.bean

enum class DeviceMultiType {
    TYPE_TITLE,

    TYPE_DEVICE,

    TYPE_PAY,

    TYPE_UNKNOWN
}
