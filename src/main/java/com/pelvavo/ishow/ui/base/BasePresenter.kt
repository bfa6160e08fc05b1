package com.pelvavo.ishow.ui.base

import java.lang.ref.WeakReference

/**
 * The view is held weakly: onAttach sets it, onDetach clears it.
 */
interface BasePresenter<V> {
    var viewRef: WeakReference<V>?

    fun onAttach(view: V) {
        viewRef = WeakReference(view)
    }

    fun onDetach() {
        viewRef?.clear()
        viewRef = null
    }
}
