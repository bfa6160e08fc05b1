package com.pelvavo.ishow.ui.base

/**
 * A page that may handle the back key itself: it returns true when it did.
 */
abstract class BackPressedFragment : BaseFragment() {
    abstract fun onBackPressed(): Boolean
}
