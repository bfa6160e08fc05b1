/*
 * Event that carries a slide target, compared against the two companion constants.
 */
package com.pelvavo.ishow.ui.main

class DoSlideEvent(var slideTo: Int) {
    companion object {
        var SLIDE_TO_VIDEO = 1

        var SLIDE_TO_USER = 0
    }
}
