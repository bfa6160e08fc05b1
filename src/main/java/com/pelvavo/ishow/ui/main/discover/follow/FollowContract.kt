/*
 * Couples the follow screen's view with a presenter that loads two lists from RemoteRepository:
 * active users and a paged feed from followed accounts. The presenter holds the view through a
 * WeakReference, so a callback that arrives after the view is collected does nothing. start() must
 * run first. It pulls both adapters from the view, gives the feeds adapter back to the presenter,
 * and calls refresh(), which sends both requests only when LoginManager reports a login. Feed
 * paging state (page number, hasMore flag and the list shown so far) lives in the presenter. A
 * refresh resets it to page 1, and loadMoreFeeds advances it.
 */
package com.pelvavo.ishow.ui.main.discover.follow

import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.ActiveUserRequest
import com.pelvavo.ishow.repository.network.request.FeedsOfFollowedRequest
import com.pelvavo.ishow.repository.network.response.ActiveUserResponse
import com.pelvavo.ishow.repository.network.response.FeedsOfFollowedResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import java.lang.ref.WeakReference

class FollowContract {

    interface FollowView : BaseView<FollowPresenter> {
        fun getUsersAdapter(): ActiveUsersAdapter
        fun getFeedsAdapter(): FeedsFollowedAdapter

        fun showRefreshing(show: Boolean)
        fun showGuideAnimation(show: Boolean)
        fun onSuccess()
        fun onNoData()
    }

    class FollowPresenter(view: FollowView) : BasePresenter<FollowView> {
        override var viewRef: WeakReference<FollowView>? = null
        private var usersAdapter: ActiveUsersAdapter? = null
        private var feedsFollowedAdapter: FeedsFollowedAdapter? = null
        private var feedsPageNo: Int = 0
        private var feedsHasMore = false
        /**
         * Holds the same list object that was passed to the adapter's setList on refresh. Later
         * pages are appended to it in place.
         */
        private var feedsList: MutableList<FeedsOfFollowedResponse.DataBean.FeedsFollowedBean>? = null

        /**
         * Constructing the presenter registers it on the view and stores the view, so both
         * directions are wired before start().
         */
        init {
            view.presenter = this
            viewRef = WeakReference(view)
        }

        fun start() {
            usersAdapter = viewRef?.get()?.getUsersAdapter()
            feedsFollowedAdapter = viewRef?.get()?.getFeedsAdapter()
            // The view must still be reachable at this point, because otherwise the adapter is
            // null and the !! throws.
            feedsFollowedAdapter!!.setPresenter(this)
            refresh()
        }

        fun refresh() {
            // When logged out, no request is sent: the spinner stops and the empty state is shown
            // instead.
            if (LoginManager.getInstance().isLogined) {
                refreshUsers()
                refreshFeeds()
            } else {
                viewRef?.get()?.showRefreshing(false)
                viewRef?.get()?.onNoData()
            }
        }

        private fun refreshFeeds() {
            feedsPageNo = 1
            loadFeeds(true)
        }

        /**
         * Does nothing unless the last feeds response reported more pages. The page number is
         * raised before the request, for example from 1 to 2.
         */
        fun loadMoreFeeds() {
            if (feedsHasMore) {
                feedsPageNo++
                loadFeeds(false)
            }
        }

        private fun refreshUsers() {
            val request = ActiveUserRequest()
            RemoteRepository.getInstance().activeUser(request, object : RemoteRepository.RequestListener<ActiveUserResponse> {
                override fun onSuccess(data: ActiveUserResponse) {
                    // Both the users and the feeds callbacks stop the spinner, so it stops at
                    // whichever response arrives first.
                    viewRef?.get()?.showRefreshing(false)
                    // Only a non-empty user list reaches the adapter. A null or empty list falls
                    // through the elvis operator to onNoData.
                    data.data?.list?.takeIf { it.isNotEmpty() }
                            ?.let {
                                usersAdapter!!.setList(it)
                                viewRef?.get()?.onSuccess()
                            }
                            ?: viewRef?.get()?.onNoData()
                }

                override fun onFailure(code: Int, msg: String) {
                    viewRef?.get()?.showRefreshing(false)
                    viewRef?.get()?.onNoData()
                }
            })
        }

        private fun loadFeeds(refresh: Boolean) {
            val request = FeedsOfFollowedRequest()
            // The request carries the page number as a string, for example "2".
            request.pageNo = "" + feedsPageNo
            RemoteRepository.getInstance().feedsOfFollowed(request, object : RemoteRepository.RequestListener<FeedsOfFollowedResponse> {
                override fun onSuccess(data: FeedsOfFollowedResponse) {
                    viewRef?.get()?.showRefreshing(false)
                    // More pages count only when the flag is exactly the string "true". Any other
                    // value ends paging until the next refresh.
                    if ("true" == data.data.hasMore) {
                        feedsHasMore = true
                    } else {
                        feedsHasMore = false
                    }
                    if (refresh) {
                        feedsList = data.data.list
                        feedsFollowedAdapter!!.setList(data.data.list)
                    } else {
                        // feedsList is non-null here: feedsHasMore becomes true only after a
                        // successful response, and the first one always comes from a refresh,
                        // which sets the list.
                        feedsList!!.addAll(data.data.list)
                        feedsFollowedAdapter!!.notifyDataSetChanged()
                    }
                }

                // On failure, the list and feedsHasMore stay as they were; the spinner stops and a
                // failed later page is asked for again by the next loadMore.
                override fun onFailure(code: Int, msg: String) {
                    if (!refresh) feedsPageNo--
                    viewRef?.get()?.showRefreshing(false)
                }
            })
        }
    }
}
