/*
 * Event that carries a slide result, one of the two companion constants.
 */
package com.pelvavo.ishow.ui.main

class OnSlideEvent(var slideTo: Int) {
    companion object {
        var HAS_SLIDE_TO_USER = 1
        var HAS_SLIDE_TO_VIDEO = 0
    }
}
