/*
 * Pairs the recording screen's view interface with a presenter that, when constructed, registers
 * itself on the view and keeps only a weak reference back to it.
 */
package com.pelvavo.ishow.ui.shot.record

import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import java.lang.ref.WeakReference

class RecordContract {

    interface RecordView : BaseView<RecordPresenter> {

    }

    class RecordPresenter(view: RecordView) : BasePresenter<RecordView> {
        override var viewRef: WeakReference<RecordView>? = null

        init {
            view.presenter = this
            viewRef = WeakReference(view)
        }

    }


}
