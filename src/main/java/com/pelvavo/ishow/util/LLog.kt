/*
 * Logging facade whose d method accepts a tag and text but writes nothing.
 */
package com.pelvavo.ishow.util

object LLog {
    fun d(tag: String, desc: String) {
    }
}
