/*
 * Binds a share view to its presenter. Building a SharePresenter makes it the view's presenter and
 * keeps only a weak reference to the view, while attach and detach defer to BasePresenter.
 */
package com.pelvavo.ishow.ui.share

import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import java.lang.ref.WeakReference

class ShareContract {

  interface ShareView : BaseView<SharePresenter? >

  class SharePresenter(view: ShareView, private val objId: String, private val objType: String) : BasePresenter<ShareView> {

    override var viewRef: WeakReference<ShareView>? = null

    override fun onAttach(v: ShareView) {
      super.onAttach(v)
    }

    override fun onDetach() {
      super.onDetach()
    }

    init {
      view.presenter = this
      viewRef = WeakReference<ShareView>(view)
    }
  }

}
