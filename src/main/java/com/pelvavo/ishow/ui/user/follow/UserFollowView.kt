package com.pelvavo.ishow.ui.user.follow

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.response.UserFollowResponse
import com.pelvavo.ishow.ui.user.base.UserBaseView

/**
 * The users that userIdCode follows, one page at a time.
 */
class UserFollowView : UserBaseView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var adapter: UserFollowAdapter? = null

    override fun init() {
        super.init()
        recyclerView.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        adapter = UserFollowAdapter(this)
        recyclerView.adapter = adapter
        // The first page is requested as soon as the view is set up.
        refresh()
    }

    override fun load(isRefresh: Boolean) {
        if (isRefresh) {
            pageNo = 1
        } else {
            pageNo++
        }
        val request = BaseUserRequest(userIdCode, "$pageNo")
        RemoteRepository.getInstance().userFollow(request, object : RemoteRepository.RequestListener<UserFollowResponse> {
            override fun onSuccess(data: UserFollowResponse) {
                swipeLayout.isRefreshing = false
                val bean = data.data
                if (bean != null) {
                    hasMore = bean.isHasMore
                    if (isRefresh) {
                        val list = bean.list
                        if (null == list) return
                        adapter!!.setList(list)
                    } else {
                        adapter!!.add(bean.list)
                    }
                }
            }

            override fun onFailure(code: Int, msg: String) {
                swipeLayout.isRefreshing = false
                if (!isRefresh) pageNo--
                toast("加载失败")
            }
        })
    }
}
