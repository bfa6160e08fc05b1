package com.pelvavo.ishow.common.utils

/**
 * Input checks of the login form.
 */
object TCUtils {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    fun isPhoneNumValid(phone: String?): Boolean {
        return phone != null && Regex("^1\\d{10}$").matches(phone)
    }

    /**
     * A verify code: 4 to 6 digits.
     */
    fun isVerifyCodeValid(code: String?): Boolean {
        return code != null && Regex("^\\d{4,6}$").matches(code)
    }
}
