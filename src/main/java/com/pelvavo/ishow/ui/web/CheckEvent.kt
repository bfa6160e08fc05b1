package com.pelvavo.ishow.ui.web

/**
 * An announce video was passed or eliminated; the web page refreshes its list.
 */
class CheckEvent
