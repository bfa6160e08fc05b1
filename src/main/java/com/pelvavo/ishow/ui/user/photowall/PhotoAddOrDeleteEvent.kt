package com.pelvavo.ishow.ui.user.photowall

/**
 * Photos were added to or deleted from the photo wall.
 */
class PhotoAddOrDeleteEvent
