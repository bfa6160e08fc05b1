/*
 * Loads a user's fans page by page and shows them in a vertical RecyclerView through
 * UserFansAdapter. init() builds the layout manager and adapter, then refreshes. load() picks the
 * page number and requests that page from RemoteRepository. On success it stores hasMore and
 * either replaces or appends the adapter data. pageNo, hasMore, swipeLayout and userIdCode are
 * inherited state shared with the base view.
 */
package com.pelvavo.ishow.ui.user.fans

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.response.UserFansResponse
import com.pelvavo.ishow.ui.user.base.UserBaseView

class UserFansView : UserBaseView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var adapter: UserFansAdapter? = null

    override fun init() {
        super.init()
        recyclerView.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        adapter = UserFansAdapter(this)
        recyclerView.adapter = adapter
        refresh()
    }

    override fun load(isRefresh: Boolean) {
        if (isRefresh) {
            pageNo = 1
        } else {
            // Advanced before the request, so after page 2 a load-more asks for "3"; onFailure
            // steps it back.
            pageNo++
        }
        val request = BaseUserRequest(userIdCode, "$pageNo")
        RemoteRepository.getInstance().userFans(request, object : RemoteRepository.RequestListener<UserFansResponse> {
            override fun onSuccess(data: UserFansResponse) {
                swipeLayout.isRefreshing = false
                val bean = data.data
                if (bean != null) {
                    hasMore = bean.hasMore
                    if (isRefresh) {
                        val list = bean.list
                        // A refresh whose list is null leaves the old rows shown, although hasMore
                        // has already been updated.
                        if (null == list) return
                        adapter!!.setList(list)
                    } else {
                        // A null page is ignored inside add().
                        adapter!!.add(bean.list)
                    }
                }
            }

            override fun onFailure(code: Int, msg: String) {
                swipeLayout.isRefreshing = false
                // Only a load-more advanced pageNo, so only a load-more is rolled back, and the
                // next attempt asks for the same page again.
                if (!isRefresh) {
                    pageNo--
                }
                toast("加载失败")
            }
        })
    }
}
