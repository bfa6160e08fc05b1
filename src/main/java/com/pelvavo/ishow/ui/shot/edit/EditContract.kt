/*
 * Pairs an edit-screen presenter with its view: building the presenter registers it on the view
 * and keeps only a weak reference back to that view.
 */
package com.pelvavo.ishow.ui.shot.edit

import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import java.lang.ref.WeakReference

class EditContract {

    class EditPresenter(view: EditView) : BasePresenter<EditView> {
        override var viewRef: WeakReference<EditView>? = null

        init {
            view.presenter = this
            viewRef = WeakReference(view)
        }
    }

    interface EditView : BaseView<EditPresenter>
}
