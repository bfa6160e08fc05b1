/*
 * Pairs the video list screen's view interface with a presenter that feeds a VideosAdapter. When
 * the network is up, refresh shows unplayed videos from VideoNotPlayManager directly if there are
 * at least two; otherwise it fetches recommendations and puts the unplayed videos in front. With
 * no network, or when a fetch fails, the tab's VodCacheManager cache is used. loadMore fetches and
 * appends. The presenter holds its view weakly and sets itself as the view's presenter in init,
 * and setAdapter must be called before results can appear, since bindData and addData do nothing
 * without an adapter.
 */
package com.pelvavo.ishow.ui.main.home.video

import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.repository.manager.RepoVideos
import com.pelvavo.ishow.repository.network.request.VideoListRequest
import com.pelvavo.ishow.repository.network.response.VideoBean
import com.pelvavo.ishow.repository.network.response.VideoListResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.ui.main.home.video.cache.VodCacheManager
import com.pelvavo.ishow.ui.main.home.video.optimize.VideoNotPlayManager
import com.pelvavo.ishow.util.NetworkUtil
import com.pelvavo.ishow.util.ToastHelper

import java.lang.ref.WeakReference

class VideosContract {

    interface VideosView: BaseView<VideosPresenter> {
        fun showLoading(show: Boolean)
        fun onSuccess()
        fun onError()

        fun isShown(): Boolean
    }

    class VideosPresenter(view: VideosView, private val tabType: Int): BasePresenter<VideosView> {

        companion object {
            private val TAG = "VideosPresenter"
        }

        /**
         * The view is held weakly; when get() returns null, each view callback is skipped.
         */
        override var viewRef: WeakReference<VideosView>? = null
        private var adapter: VideosAdapter? = null

        init {
            view.presenter = this
            viewRef = WeakReference(view)
        }

        override fun onAttach(view: VideosView) {
            super.onAttach(view)
        }

        override fun onDetach() {
            super.onDetach()
        }

        /**
         * Reports false when the reference is null or cleared.
         */
        fun isShow(): Boolean {
            if (viewRef != null) {
                viewRef!!.get()?.run { return isShown() }
                return false
            }
            return false
        }

        fun setAdapter(adapter: VideosAdapter) {
            this.adapter = adapter
            this.adapter?.setPresenter(this)
        }

        fun start() {
            viewRef?.get()?.run { this.showLoading(true) }
            refresh()
        }

        fun reloadWhileError() {
            viewRef?.get()?.run { this.showLoading(true) }
            refresh()
        }

        /**
         * With 3 unplayed videos, they are bound without a request; with 1, it is passed to
         * loadData as a prefix; with null, a plain fetch runs.
         */
        fun refresh() {
            if (NetworkUtil.isNetworkAvailable(ShowApplication.getApplication())) {
                VideoNotPlayManager.getInstance().loadVideos(tabType)?.let {
                    if (it.size >= 2) {
                        bindData(it)
                        viewRef?.get()?.run { this.onSuccess()}
                    } else {
                        loadData(true, it)
                    }
                } ?: let { loadData(true) }
            } else {
                loadVideosFromCache(true)
            }
        }

        fun loadMore() {
            loadData(false)
        }

        /**
         * refresh true replaces the adapter list and false appends; each call sends a new
         * VideoListRequest.
         */
        private fun loadData(refresh: Boolean, notPlayList: ArrayList<VideoBean>? = null) {
            val request = VideoListRequest()
            RepoVideos.getInstance()
                .fetchRecommendVideos(request, object :
                    RepoVideos.RequestListener<VideoListResponse> {
                    override fun onSuccess(data: VideoListResponse) {
                        val list = data.data?.list
                        // A null list binds nothing, yet onSuccess is still called below.
                        if (list != null){
                            // Stored before the unplayed videos are prepended, which are stored
                            // already.
                            VideoNotPlayManager.getInstance().addVideos(list, tabType)
                            if (refresh) {
                                if (notPlayList != null) {
                                    list.addAll(0, notPlayList) //将未播放的视屏放到前面
                                }
                                // Size 0 happens only when both the fetched list and the unplayed
                                // prefix are empty, and then the cache is tried.
                                if (list.size > 0) {
                                    bindData(list)
                                } else {
                                    loadVideosFromCache(true)
                                }
                            } else {
                                addData(list)
                            }
                        }
                        viewRef?.get()?.run { this.onSuccess() }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        // A failed refresh can end in onError; a failed loadMore appends cached
                        // videos or shows a toast.
                        loadVideosFromCache(refresh)
                    }
                })
        }

        private fun loadVideosFromCache(refresh: Boolean) {
            val videoBeans = VodCacheManager.getInstance().loadCacheJson(tabType)
            // An empty cache shows the error screen on refresh, and only a toast when loading
            // more.
            if (videoBeans.isNullOrEmpty() || videoBeans.size <= 0) {
                if (refresh) {
                    viewRef?.get()?.run { this.onError() }
                } else {
                    ToastHelper.toast("无法加载数据，请检查网络")
                }
            } else {
                if (refresh) {
                    bindData(videoBeans)
                } else {
                    addData(videoBeans)
                }
                viewRef?.get()?.run { this.onSuccess() }
            }

        }

        fun stop() {
            RepoVideos.getInstance().stopFetchRecommendVideos()
        }

        /**
         * An empty list is ignored, so the adapter keeps its previous rows; otherwise a copy is
         * handed over, so later appends in the adapter do not change the caller's list.
         */
        private fun bindData(list: ArrayList<VideoBean>?) {
            list?.let {
                if (it.size == 0) return
                val list: ArrayList<VideoBean> = ArrayList(it)
                adapter?.setList(list)
            }
        }

        private fun addData(list: ArrayList<VideoBean>) {
            adapter?.add(list)
        }
    }
}
