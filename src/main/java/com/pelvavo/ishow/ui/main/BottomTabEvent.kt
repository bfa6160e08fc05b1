package com.pelvavo.ishow.ui.main

/**
 * Posted (sticky) by BottomTab when a tab is selected; index is one of the BottomTab.TAB_* values.
 */
class BottomTabEvent {
    var index: Int = 0
}
