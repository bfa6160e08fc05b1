package com.pelvavo.ishow.ui.web

/**
 * Posted when the H5 page logs the user out.
 */
class LogoutEvent
