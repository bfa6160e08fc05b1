/*
 * Carries a top tab type, such as the constants below, to EventBus subscribers.
 */
package com.pelvavo.ishow.ui.main.home

class TopTabHomeEvent(
    val topTabType: Int
)

const val TOP_TAB_THEATER = 1

const val TOP_TAB_RECOMMEND = 2
