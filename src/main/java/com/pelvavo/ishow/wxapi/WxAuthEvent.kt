package com.pelvavo.ishow.wxapi

/**
 * Carries the code of a successful WeChat authorization to the login screen.
 */
class WxAuthEvent(val code: String)
