package com.lansanex.cloudphone.bean

/**
 * Whether the login form may be sent.
 */
class ValidationResult {
    var flag: Boolean = false
}
