/*
 * Defines the photo wall view callbacks and a presenter that pages a user's photo list from Repo
 * into the adapter. refresh loads page 1, rebinds the adapter and sends the first image's small
 * URL as the cover, while loadMore appends the next page. The presenter tracks the last loaded
 * page, whether more pages exist and whether a request is running. It reaches the view only
 * through a weak reference, so callbacks are dropped once the view is gone.
 */
package com.pelvavo.ishow.ui.user.photowall

import android.text.TextUtils

import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.photowall.PhotoListRequest
import com.pelvavo.ishow.repository.network.response.photowall.PhotoListResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView

import java.lang.ref.WeakReference

class PhotoWallContract {

    interface PhotoWallView : BaseView<PhotoWallPresenter> {
        fun onSuccess(total: Int)

        fun onError(refresh: Boolean)

        fun bindCover(url: String?)
    }

    class PhotoWallPresenter : BasePresenter<PhotoWallView> {
        override var viewRef: WeakReference<PhotoWallView>? = null
        var userIdCode: String? = null
        /**
         * Last page that loaded successfully; a load-more asks for pageNo + 1.
         */
        private var pageNo = 1
        var adapter: PhotoWallAdapter? = null
        private var hasMore = true
        /**
         * Only loadMore checks hasMore and loading; refresh ignores both, so a refresh can run
         * while a load-more is still in flight.
         */
        private var loading = false

        override fun onAttach(v: PhotoWallView) {
            super.onAttach(v)
        }

        override fun onDetach() {
            super.onDetach()
        }

        fun refresh() {
            load(true)
        }

        fun loadMore() {
            if (hasMore && !loading)
                load(false)
        }

        private fun load(refresh: Boolean) {
            // Refresh asks for page 1 and each load-more for the next page; the page number moves
            // only once a response arrives.
            val page = if (refresh) 1 else pageNo + 1
            // Returns before loading is set, so a missing user id leaves the presenter idle and
            // calls no view callback.
            if (TextUtils.isEmpty(userIdCode)) return
            loading = true
            Repo.getInstance().photoList(
                PhotoListRequest(userIdCode!!, page.toString()),
                object : Repo.RequestListener<PhotoListResponse> {
                    override fun onSuccess(data: PhotoListResponse) {
                        loading = false
                        // Updated only on success, so a failed load-more asks for the same page
                        // next time; a refresh resets it to 1.
                        pageNo = page
                        // The view gets the total even when the list turns out empty and onError
                        // follows.
                        viewRef?.get()?.onSuccess(data.data?.total ?: 0)

                        // If the response carries no hasMore flag, the previous value is kept.
                        data.data?.hasMore?.let { w -> hasMore = w }
                        val list = data.data?.list
                        // Falls back to onError when there is no list or no adapter to take it
                        list?.let { l ->
                            if (l.size > 0) {
                                if (refresh) {
                                    viewRef?.get()?.bindCover(l[0]?.imageList?.get(0)?.smallImageUrl)
                                    adapter?.bindList(l)
                                } else {
                                    adapter?.addList(l)
                                }
                            } else {
                                viewRef?.get()?.onError(refresh)
                            }
                        } ?: run { viewRef?.get()?.onError(refresh) }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        loading = false
                        // Both success and failure clear loading, so a later loadMore can go
                        // ahead.
                        viewRef?.get()?.onError(refresh)
                    }
                }
            )
        }
    }
}
