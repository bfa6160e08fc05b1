/*
 * Hosts a user's uploaded videos in a three-column grid and loads them page by page from the
 * work-videos endpoint into UserWorksAdapter. init must run before any event arrives, since it
 * registers on the default EventBus and creates the adapter the handlers use; release undoes the
 * registration. Add or delete events either remove one video or reload from the first page.
 */
package com.pelvavo.ishow.ui.user.works

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.WorkVideoRequest
import com.pelvavo.ishow.repository.network.response.UserVideosResponse
import com.pelvavo.ishow.ui.play.FollowEvent
import com.pelvavo.ishow.ui.user.base.UserBaseView
import com.pelvavo.ishow.ui.web.LikeEvent
import com.pelvavo.ishow.util.ToastHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UserWorksView : UserBaseView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var category: String = "1"
    private lateinit var adapter: UserWorksAdapter

    fun getCategory(): String {
        return category
    }

    fun setCategory(category: String) {
        this.category = category
    }

    fun release() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onLike(event: LikeEvent) {
        adapter.onLike(event)
    }

    @Subscribe
    fun onAddOrDeleteVideo(event: AddOrDeleteVideoEvent) {
        // Action -1 removes the video locally; any other action reloads from page 1.
        if (-1 == event.action) {
            event.videoIdCode?.let {
                adapter.remove(it)
            }
            // Removing the last video shows the empty-state view.
            if (adapter.itemCount == 0)
                viewNoVideos.visibility = View.VISIBLE
        } else load(true)
    }

    fun updateFollowStatus(event: FollowEvent) {
        adapter.updateFollowStatus(event)
    }

    override fun init() {
        super.init()
        EventBus.getDefault().register(this)
        recyclerView.layoutManager = GridLayoutManager(context, 3).apply {
            orientation = GridLayoutManager.VERTICAL
        }
        // The adapter gets category and userIdCode as they are now; later setCategory calls do not
        // reach it.
        adapter = UserWorksAdapter(this, category, userIdCode)
        recyclerView.adapter = adapter
        // The spinner stays on until a load callback clears it.
        swipeLayout.isRefreshing = true
    }

    override fun load(refresh: Boolean) {
        // The page number advances before the request is sent and steps back if a load-more fails.
        pageNo = if (refresh) 1 else ++pageNo
        // Captured so a failure rolls pageNo back only if no other load has changed it meanwhile;
        // a failed request for page 3 returns pageNo to 2.
        val requestedPage = pageNo
        RemoteRepository.getInstance()
                .workVideos(WorkVideoRequest(userIdCode, null, "$pageNo"), object : RemoteRepository.RequestListener<UserVideosResponse> {
                    override fun onSuccess(data: UserVideosResponse?) {
                        data?.data?.let {
                            hasMore = it.hasMore
                            // A missing list counts as empty, so a refresh with no list clears the
                            // grid.
                            val list = it.list ?: ArrayList()
                            if (refresh) adapter.setList(list)
                            else adapter.add(list)
                            // The listener receives this page's item count, not the total.
                            onDataGotListener?.onGot(list.size)
                        }
                        swipeLayout.isRefreshing = false
                    }

                    override fun onFailure(code: Int, msg: String) {
                        if (!refresh && pageNo == requestedPage) pageNo = requestedPage - 1
                        swipeLayout.isRefreshing = false
                        ToastHelper.toast("获取数据失败:$msg")
                    }
                })
    }
}
