package com.pelvavo.ishow.ui.user

/**
 * User data changed; UserFragment subscribes to it.
 */
class UserDataEvent
