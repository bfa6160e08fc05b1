/*
 * Shows a user's videos in a three-column vertical grid and loads them page by page from the
 * remote repository. init must run first: it creates the adapter and registers the view on the
 * default EventBus, and release undoes that registration. load either restarts at page 1 or asks
 * for the next page. On success it replaces or extends the adapter's list, toggles the empty-state
 * view, records hasMore and reports the total; on failure it rolls the page counter back. Like
 * events arrive through EventBus and follow events through updateFollowStatus, and both are passed
 * on to the adapter.
 */
package com.pelvavo.ishow.ui.user.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.response.UserVideosResponse
import com.pelvavo.ishow.repository.network.response.VideoBean
import com.pelvavo.ishow.ui.play.FollowEvent
import com.pelvavo.ishow.ui.user.base.UserBaseView
import com.pelvavo.ishow.ui.web.LikeEvent
import com.pelvavo.ishow.util.ToastHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UserVideosView : UserBaseView {

    private var adapter: UserVideoAdapter? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Requires init to have run first; before that the adapter is null and the non-null assertion
     * throws.
     */
    fun updateFollowStatus(event: FollowEvent) {
        adapter!!.updateFollowStatus(event)
    }

    /**
     * Pairs with the register call in init; greenrobot EventBus throws when the same subscriber
     * registers twice.
     */
    fun release() {
        EventBus.getDefault().unregister(this)
    }

    override fun init() {
        super.init()
        EventBus.getDefault().register(this)
        val manager = GridLayoutManager(context, 3)
        manager.orientation = GridLayoutManager.VERTICAL
        recyclerView.layoutManager = manager
        adapter = UserVideoAdapter(this)
        recyclerView.adapter = adapter
    }

    override fun load(refresh: Boolean) {
        val userIdCode = userIdCode
        val request = BaseUserRequest(userIdCode)
        if (refresh) {
            pageNo = 1
            request.pageNo = pageNo.toString() + ""
        } else {
            // The counter moves before the request, e.g. from 3 to 4, and onFailure moves it back
            // to 3 so the next load-more asks for page 4 again.
            pageNo++
            request.pageNo = pageNo.toString() + ""
        }
        RemoteRepository.getInstance()
            .userVideos(pathInService, request, object : RemoteRepository.RequestListener<UserVideosResponse> {
                override fun onSuccess(data: UserVideosResponse?) {
                    swipeLayout.isRefreshing = false
                    // A missing payload shows the empty view only on refresh and leaves hasMore,
                    // the total and the adapter untouched.
                    if (data?.data == null) {
                        if (refresh) {
                            viewNoVideos.visibility = View.VISIBLE
                        }
                        return
                    }
                    // An empty page during load-more keeps the current empty-view state; any
                    // non-empty page hides it.
                    if (data.data!!.list == null || data.data!!.list!!.isEmpty()) {
                        if (refresh) {
                            viewNoVideos.visibility = View.VISIBLE
                        }
                    } else {
                        viewNoVideos.visibility = View.GONE
                    }
                    hasMore = data.data!!.hasMore
                    sendEventTotal(data.data!!.total, type)
                    // Refresh replaces the whole list, and load-more appends to it.
                    if (refresh) {
                        if (data.data!!.list != null) {
                            adapter!!.setList(data.data!!.list!!)
                        }
                    } else adapter!!.add(data.data!!.list)
                }

                override fun onFailure(code: Int, msg: String) {
                    swipeLayout.isRefreshing = false
                    if (!refresh) {
                        pageNo--
                    }
                    ToastHelper.toast("获取数据失败:$msg")
                }
            })
    }

    @Subscribe
    fun onLike(event: LikeEvent) {
        // The safe call drops a like event that arrives before init has created the adapter.
        adapter?.onLike(event)
    }
}
