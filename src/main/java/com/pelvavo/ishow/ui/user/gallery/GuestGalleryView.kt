/*
 * Shows a guest's photo gallery as a horizontal strip that snaps to one photo at a time, with an
 * index/total counter. load stores the user id and fetches page 1 through Repo. loadMoreImages,
 * which the adapter calls on reaching the last item, fetches the next page while hasMore holds. A
 * successful response updates the paging state and either replaces or appends the adapter's data.
 * A failed next-page request rolls pageNo back and clears the adapter's guard so that page can be
 * asked for again. load must come before loadMoreImages, because requests dereference userIdCode.
 */
package com.pelvavo.ishow.ui.user.gallery

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.response.photowall.PhotoBean
import com.pelvavo.ishow.repository.network.response.photowall.PhotoManageListResponse
import com.pelvavo.ishow.util.LLog

/**
 * @desc 嘉宾相册
 */
class GuestGalleryView : ConstraintLayout {
    /**
     * The 1-based page last requested. It is advanced before each request and restored when a
     * next-page request fails.
     */
    var pageNo = 1
        private set
    var hasMore = true
        private set
    /**
     * The photo count from the last successful response, used as the denominator of the counter.
     */
    private var total = 0
    var userIdCode: String? = null
        private set

    /**
     * 相册列表的adapter
     */
    private var adapter = GuestGalleryAdapter(this)

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.widget_guest_gallery, this)
    }

    /**
     * The RecyclerView is only reachable here, after init has inflated the widget layout.
     * PagerSnapHelper makes each scroll settle on a single item.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rv_guest_gallery).layoutManager = llm
        findViewById<RecyclerView>(R.id.rv_guest_gallery).adapter = adapter
        val pageSnapHelper = PagerSnapHelper()
        pageSnapHelper.attachToRecyclerView(findViewById(R.id.rv_guest_gallery))
        findViewById<RecyclerView>(R.id.rv_guest_gallery).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // On every scroll state change, the snapped item's tag (its position) updates the
                // counter. For example, snapping to position 2 with a total of 15 shows 3/15.
                val view = pageSnapHelper.findSnapView(llm)
                if (view != null) {
                    refreshPageIndex(view.tag as Int)
                }
            }
        })
    }

    fun load(userIdCode: String) {
        // A null or empty id returns early and leaves the current user and the data unchanged.
        if (TextUtils.isEmpty(userIdCode)) {
            return
        }
        this.userIdCode = userIdCode
        loadImages(true)
    }

    fun loadMoreImages() {
        // Does nothing once the last response reported no further pages.
        if (hasMore) {
            loadImages(false)
        }
    }

    private fun refreshPageIndex(index: Int) {
        findViewById<TextView>(R.id.tv_page).text = "${index + 1}/${total}"
    }

    /**
     * 发起网络请求，获取图片墙数据
     *
     * @param refresh 是否从第一页重新加载
     */
    private fun loadImages(refresh: Boolean) {
        // The page number changes before the request, so a refresh always asks for page 1 and a
        // load-more asks for the next page. For example, from page 2 a load-more requests page 3.
        if (refresh) {
            pageNo = 1
        } else {
            pageNo++
        }
        val request = BaseUserRequest(userIdCode!!, pageNo.toString())
        Repo.getInstance().photoManageList(request, object: Repo.RequestListener<PhotoManageListResponse> {
            override fun onSuccess(data: PhotoManageListResponse) {
                // A response without data returns early, so visibility, hasMore, total and the
                // list stay as they were.
                val dataBean = data.data ?: return
                // The gallery is shown only after a successful response with data. A failed
                // refresh hides it.
                visibility = VISIBLE
                hasMore = dataBean.hasMore
                total = dataBean.total
                val list: ArrayList<PhotoBean>? = dataBean.list
                if (list != null) {
                    if (refresh) {
                        adapter.bindList(list)
                        // Resets the counter text to the first photo, since bindList replaces the
                        // whole data set.
                        findViewById<TextView>(R.id.tv_page).text = "1/${total}"
                    } else {
                        adapter.addList(list)
                    }
                }
            }

            override fun onFailure(code: Int, msg: String) {
                if (refresh) {
                    visibility = GONE
                } else {
                    // Restoring the page number makes the next loadMoreImages ask for the same
                    // page again. Clearing the guard lets a rebind of the last item trigger that
                    // request.
                    pageNo--
                    adapter.requestedAtCount = -1
                }
            }

        })
    }

    private fun log(desc: String) {
        LLog.d("GuestGalleryView", desc)
    }
}
