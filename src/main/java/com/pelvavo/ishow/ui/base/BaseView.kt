/*
 * Lets a view expose its presenter as a mutable property of type T.
 */
package com.pelvavo.ishow.ui.base

interface BaseView<T> {
    var presenter: T
}
