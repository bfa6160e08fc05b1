package com.pelvavo.ishow.util

import java.net.URLEncoder

object StringUtil {

    /**
     * Percent-encodes the characters an url may not carry as they are (spaces, control and
     * non-ASCII characters such as Chinese), leaving the url's own delimiters and existing escapes
     * alone: "http://a.b/搜索?q=a b" gives "http://a.b/%E6%90%9C%E7%B4%A2?q=a%20b".
     */
    fun formatEncode(url: String): String {
        return Regex("[^\\x21-\\x7E]+").replace(url) {
            URLEncoder.encode(it.value, "UTF-8").replace("+", "%20")
        }
    }
}
