package com.pelvavo.ishow.ui.user.namecard.item

/**
 * One text field of the basic info or name card was saved into the shared beans.
 */
class ItemEditEvent
