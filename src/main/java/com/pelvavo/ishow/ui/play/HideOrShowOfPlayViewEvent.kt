package com.pelvavo.ishow.ui.play

/**
 * Posted when a PlayView shows or hides its info panel; position is the view's list index.
 */
class HideOrShowOfPlayViewEvent(var show: Boolean, var position: Int)
