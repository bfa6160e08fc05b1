package com.pelvavo.ishow.ui.login

/**
 * Posted once a login has finished.
 */
class LoginEvent
