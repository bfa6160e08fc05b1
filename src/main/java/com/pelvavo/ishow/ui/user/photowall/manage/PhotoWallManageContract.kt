/*
 * Pairs the screen's callbacks with a presenter that pages the user's photo list from Repo into
 * the adapter and deletes the checked photos. The presenter holds the view weakly, and each
 * callback goes through get(), so calls after the view is gone are skipped. Paging state (pageNo,
 * hasMore, loading) gates loadMore, while refresh always restarts at page 1 and zeroes the
 * selection count. Adapter and presenter reference each other and are wired by the fragment. A
 * successful delete also posts a PhotoAddOrDeleteEvent on the default EventBus.
 */
package com.pelvavo.ishow.ui.user.photowall.manage

import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.request.photowall.PhotoDeleteRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.photowall.PhotoManageListResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.ui.user.photowall.PhotoAddOrDeleteEvent

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus

class PhotoWallManageContract {
    interface PhotoWallManageView : BaseView<PhotoWallManagePresenter> {
        fun onLoadSuccess()

        fun onLoadError()

        fun onDelete(success: Boolean)

        /**
         * Receives every new checkedCount value, including resets to 0.
         */
        fun updateCheckedCount(count: Int)
    }

    class PhotoWallManagePresenter : BasePresenter<PhotoWallManageView> {
        override var viewRef: WeakReference<PhotoWallManageView>? = null

        /**
         * Every assignment, including the adapter's ++ and --, goes through this setter and is
         * pushed to the view.
         */
        var checkedCount: Int = 0
            set(value) {
                field = value
                viewRef?.get()?.updateCheckedCount(value)
            }
        var adapter: PhotoWallManageAdapter? = null

        /**
         * Taken from the last successful page response, and left unchanged when the response has
         * no data.
         */
        private var hasMore = true

        private var pageNo = 1

        private var loading = false

        fun refresh() {
            load(true)
        }

        fun loadMore() {
            // The loading flag prevents a second page request while one is in flight; refresh
            // bypasses both checks.
            if (hasMore && !loading) {
                load(false)
            }
        }

        /**
         * Refresh restarts at page 1, and loadMore asks for the page after the last one loaded.
         */
        private fun load(refresh: Boolean) {
            // Example: after page 3 has loaded, loadMore asks for page 4. pageNo advances only on
            // success, so a failed load is retried with the same page.
            val page = if (refresh) 1 else pageNo + 1
            loading = true
            // Requires a logged-in user, because userIdCode is forced non-null.
            Repo.getInstance().photoManageList(BaseUserRequest(LoginManager.getInstance().userIdCode!!, page.toString()), object : Repo.RequestListener<PhotoManageListResponse> {
                override fun onFailure(code: Int, msg: String) {
                    loading = false
                    viewRef?.get()?.onLoadError()
                }

                override fun onSuccess(data: PhotoManageListResponse) {
                    loading = false
                    pageNo = page
                    viewRef?.get()?.onLoadSuccess()
                    // Success is reported even when data or its list is null; in that case the
                    // adapter keeps its current list.
                    data.data?.let { bean ->
                        hasMore = bean.hasMore
                        bean.list?.let { list ->
                            if (refresh) {
                                adapter?.bindList(list)
                                // A freshly bound list has no checked beans, so the count is reset
                                // to match.
                                checkedCount = 0
                            } else {
                                adapter?.addList(list)
                            }
                        }
                    }
                }
            })
        }

        /**
         * Joins the id codes of checked beans in list order with commas; for example, ids a and b
         * become "a,b".
         */
        fun deleteChecked() {
            adapter?.let { adapter ->
                adapter.list?.let { list ->
                    val idCodes = StringBuilder()
                    for (i in 0 until list.size) {
                        list[i]?.let { bean ->
                            if (bean.checked) {
                                idCodes.append(bean.userImageIdCode + ",")

                            }
                        }
                    }
                    // Removes the trailing comma. This assumes at least one photo is checked,
                    // which the fragment ensures before calling.
                    idCodes.deleteCharAt(idCodes.length - 1)

                    Repo.getInstance().photoDelete(PhotoDeleteRequest(idCodes.toString()), object : Repo.RequestListener<BaseResponse> {
                        override fun onFailure(code: Int, msg: String) {
                            viewRef?.get()?.onDelete(false)
                        }

                        override fun onSuccess(data: BaseResponse) {
                            viewRef?.get()?.onDelete(true)
                            // Posted after the view callback, so any EventBus subscriber can react
                            // to the changed photo set.
                            EventBus.getDefault().post(PhotoAddOrDeleteEvent())
                        }
                    })

                }
            }
        }



    }
}
