package com.pelvavo.ishow.ui.web

/**
 * Posted by UrlHelper once the H5 url directory has been loaded.
 */
class H5UrlGotEvent
