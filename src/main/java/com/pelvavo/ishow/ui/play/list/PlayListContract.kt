/*
 * Defines the view callbacks and a presenter that fills a PlayListAdapter with videos. The videos
 * come either from a list passed in through PlayListInfo or from paged POST requests to a REST
 * path. Callers must call setPlayListInfo and setAdapter before start, because start, loadData and
 * buildParamsJson dereference both with !!. The presenter keeps pageNo and hasMore across
 * requests, and a failed load-more rolls pageNo back. The view is held weakly, so view callbacks
 * are skipped once it is gone.
 */
package com.pelvavo.ishow.ui.play.list

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.pelvavo.ishow.common.ThreadManager
import com.pelvavo.ishow.repository.manager.OkHttpHelper
import com.pelvavo.ishow.repository.network.response.UserVideosResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.util.ToastHelper
import java.lang.ref.WeakReference

class PlayListContract {

    interface PlayListView : BaseView<PlayListPresenter> {
        fun showLoading(show: Boolean, delay: Boolean)
        fun showItem(position: Int)
        fun onSuccess()
        fun onError()
        fun onDeleteAll()
    }

    class PlayListPresenter : BasePresenter<PlayListView> {
        companion object {
            private const val TAG = "PlayListPresenter"
        }

        override var viewRef: WeakReference<PlayListView>? = null
        private var playListInfo: PlayListInfo? = null
        private var adapter: PlayListAdapter? = null
        /**
         * Seeded from specifiedPageNum. A refresh resets it to 1, and each load-more increments
         * it.
         */
        private var pageNo = 0
        /**
         * Updated from every parsed response. Once it is false, loadMore sends no further
         * requests.
         */
        private var hasMore = true


        /**
         * Registers itself as the view's presenter, so the view can call back into it.
         */
        constructor(view: PlayListView) {
            view.presenter = this
            viewRef = WeakReference(view)
        }


        override fun onAttach(v: PlayListView) {
            super.onAttach(v)
        }

        override fun onDetach() {
            super.onDetach()

        }


        fun setPlayListInfo(playListInfo: PlayListInfo) {
            this.playListInfo = playListInfo
            // With specifiedPageNum 3 and a pre-filled list, the first loadMore requests page 4.
            pageNo = playListInfo.specifiedPageNum
        }

        fun setAdapter(adapter: PlayListAdapter) {
            this.adapter = adapter
            this.adapter?.setPresenter(this)
        }


        fun start() {
            viewRef?.get()?.showLoading(true, true)
            val info = playListInfo
            val videoArr = info?.videoArr
            // Show the list handed over by the caller; otherwise fetch the first page
            if (info != null && videoArr != null && videoArr.size > 0) {
                // The adapter must already be set, or this throws.
                adapter!!.setList(videoArr)
                viewRef?.get()?.showItem(info.specifiedRow)
                return
            }
            refresh()
        }

        fun reloadWhileError() {
            viewRef?.get()?.showLoading(true, false)
            refresh()
        }


        fun refresh() {
            loadData(true)
        }

        fun loadMore() {
            if (hasMore) {
                loadData(false)
            }
        }

        /**
         * Parses the caller's parameter string as a JSON object and adds or overwrites its pageNo
         * key, so page 2 sends the same parameters plus "pageNo":2.
         */
        private fun buildParamsJson(): String {
            val param = playListInfo!!.specifiedParamDict
            val jsonObject = JSONObject.parseObject(param)
            jsonObject.put("pageNo", pageNo)
            return jsonObject.toJSONString()
        }

        /**
         * pageNo changes before the request so that buildParamsJson sends the new page. A
         * load-more from page 1 sends 2, and a failure sets it back to 1.
         */
        private fun loadData(refresh: Boolean) {
            if (refresh) {
                pageNo = 1
            } else {
                pageNo++
            }

            val host = OkHttpHelper.HOST
            var restUrl = playListInfo?.restUrl

            if (restUrl == null || TextUtils.isEmpty(restUrl)) {
                ToastHelper.toast("无效参数")
                return
            }

            // Adds the separator between host and path, so "a" becomes "/a".
            if (!restUrl.startsWith("/")) {
                restUrl = "/$restUrl"
            }

            OkHttpHelper.getInstance().post(
                host + restUrl,
                buildParamsJson(),
                object : OkHttpHelper.MyHttpListener {
                    override fun onSuccess(response: String) {
                        // An empty body or a response without data goes through onFail, the same
                        // way as a failed request.
                        if (TextUtils.isEmpty(response)) {
                            onFail()
                            return
                        }
                        val videosResponse =
                            JSONObject.parseObject(response, UserVideosResponse::class.java)
                        val data = videosResponse?.data
                        if (data == null) {
                            onFail()
                            return
                        }
                        hasMore = data.hasMore
                        val list = data.list

                        // Adapter changes are posted through ThreadManager's main handler rather
                        // than made on the callback's thread.
                        ThreadManager.getMainHandler().post(object : Runnable {
                            override fun run() {
                                // A refresh replaces the whole list, while a load-more appends the
                                // new page.
                                if (refresh) {
                                    adapter!!.setList(list!!)
                                } else {
                                    adapter!!.add(list)
                                }
                            }
                        })
                    }

                    override fun onFail() {
                        // Only a load-more rolls back, so a retry asks for the same page again.
                        if (!refresh) {
                            pageNo--
                        }
                    }
                })
        }

        fun stop() {
            OkHttpHelper.getInstance().stop()
        }

        /**
         * Removes the video from the adapter and tells the view when nothing is left.
         */
        fun deleteVideo(videoId: String) {
            adapter!!.remove(videoId)
            if (adapter!!.itemCount == 0) {
                viewRef?.get()?.onDeleteAll()
            }
        }
    }
}
