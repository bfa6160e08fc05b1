/*
 * Shows one user's profile page: a header card with avatar, cover, name, counters and follow
 * button, above a pager with two pages, the user's videos and liked videos. The presenter is
 * attached in onCreateView and detached in onDestroyView, and refresh() asks it for data; bind()
 * takes the loaded UserBasicBean, stores it in the companion field shared by every instance, fills
 * the header through bindDetail() and then builds the pages through bindViewPagers(). init() must
 * run, with the view present, before the views are used; with lazyLoad it waits for a visibility
 * hint or a bottom-tab event. The style constant picks padding, buttons, the back action and which
 * EventBus events act, and the subscription lasts from onCreateView to onDestroyView.
 */
package com.pelvavo.ishow.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.baselibrary.EnvSwitchHelper
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil
import com.pelvavo.ishow.repository.manager.LocalFileHelper
import com.pelvavo.ishow.repository.manager.UrlHelper
import com.pelvavo.ishow.repository.network.response.UserBasicResponse.UserBasicBean
import com.pelvavo.ishow.ui.base.BackPressedFragment
import com.pelvavo.ishow.ui.common.ImageFragment
import com.pelvavo.ishow.ui.login.LoginEvent
import com.pelvavo.ishow.ui.main.BottomTab
import com.pelvavo.ishow.ui.main.BottomTabEvent
import com.pelvavo.ishow.ui.main.DoSlideEvent
import com.pelvavo.ishow.ui.main.message.MessageFragment
import com.pelvavo.ishow.ui.main.message.MessageUtil
import com.pelvavo.ishow.ui.main.message.NotifyEvent
import com.pelvavo.ishow.ui.play.FollowEvent
import com.pelvavo.ishow.ui.share.ShareFragment
import com.pelvavo.ishow.ui.share.ShareUtil
import com.pelvavo.ishow.ui.shot.choose.file.AvatarCutEvent
import com.pelvavo.ishow.ui.shot.choose.file.FileChooseFragment
import com.pelvavo.ishow.ui.shot.choose.file.FileChosenEvent
import com.pelvavo.ishow.ui.user.fans.UserFansFragment
import com.pelvavo.ishow.ui.user.follow.UserFollowFragment
import com.pelvavo.ishow.ui.user.namecard.ProfileActivity
import com.pelvavo.ishow.ui.user.namecard.basic.BasicEditEvent
import com.pelvavo.ishow.ui.user.namecard.item.ItemEditEvent
import com.pelvavo.ishow.ui.user.video.UserVideosView
import com.pelvavo.ishow.ui.user.works.AddOrDeleteVideoEvent
import com.pelvavo.ishow.ui.user.works.UserWorksView
import com.pelvavo.ishow.ui.web.LogoutEvent
import com.pelvavo.ishow.ui.widget.LoadingView
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.LLog
import com.pelvavo.ishow.util.Router
import com.pelvavo.ishow.util.ToastHelper
import com.google.android.material.appbar.AppBarLayout
import com.theartofdev.edmodo.cropper.CropImage

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the presenter's UserView: the presenter reaches the screen only through bind,
 * setFollowStyle, onError and updateFollowStatus.
 */
class UserFragment : BackPressedFragment(), UserContract.UserView {

    /**
     * Id of the user shown; it is compared with the logged-in id for isSelf, saved in the state
     * bundle, and can be replaced by onLoginEvent or nulled by clearData.
     */
    var userIdCode: String? = null
    /**
     * When true, onViewCreated skips init() and refresh(); the first load then waits for
     * setUserVisibleHint(true) or, in STYLE_MY_CENTER, a BottomTabEvent with index above 0.
     */
    private var lazyLoad = false
    /**
     * One of STYLE_SLIDE, STYLE_MY_CENTER or STYLE_USER; it picks status-bar padding, which
     * buttons show, what back does, and whether the login, logout, file and video events act at
     * all.
     */
    private var style = STYLE_SLIDE
    /**
     * Only read in initViews, where true makes bottom_space visible.
     */
    private var showBottomPadding = false
    /**
     * Set by init() and cleared in onDestroyView, so bindViewPagers runs init() once for each new
     * view.
     */
    private var hasInit = false
    @Volatile
    private var hasLazyLoaded = false
    /**
     * Last hint seen; setUserVisibleHint returns early when a hint repeats this value, so a
     * repeated true does not refresh or start the page twice.
     */
    @Volatile
    private var visibleToUser = false

    /**
     * Tags given to the tab item views; findTabText looks tab items up by these strings.
     */
    private val tagVideos = "tagVideos"
    private val tagLikes = "tagLikes"

    /**
     * Null until bindHostViewPager creates them; the null checks there keep a second bind() from
     * adding tabs and pages again, and clearTabsAndPagers sets them back to null.
     */
    private var videosView: UserWorksView? = null
    private var likesView: UserVideosView? = null

    /**
     * One adapter for the fragment's whole life; clearTabsAndPagers empties it and the next
     * bindHostViewPager refills it.
     */
    private val pagerAdapter = UserPagerAdapter()
    /**
     * Gets onAttach(this) in onCreateView and onDetach() in onDestroyView; refresh() on it is what
     * every load path calls after init().
     */
    override lateinit var presenter: UserContract.UserPresenter
    /**
     * Tap counters for the gesture in trick(): left counts taps on the name, right counts taps on
     * the ID.
     */
    private var trickLeftCount = 0
    private var trickRightCount = 0
    /**
     * True from onDestroyView until the next onCreateView; bind() and bindDetail() return early
     * while it is set.
     */
    private var isDestroyed = false

    /**
     * False whenever userIdCode is null or empty, even for a logged-in user; for example
     * userIdCode "" gives false.
     */
    private val isSelf: Boolean
        get() = !TextUtils.isEmpty(userIdCode) && userIdCode == LoginManager.getInstance().userIdCode

    /**
     * -1 means not yet known; isShown fills it from BottomTab.bottomTabIndex on first read, and
     * onBottomTabEvent overwrites it in STYLE_MY_CENTER.
     */
    private var currentBottomIndex = -1

    /**
     * True only when the bottom tab index is 4 and the fragment's visible hint is true; after a
     * BottomTabEvent with index 2 it is false whatever the hint.
     */
    private val isShown: Boolean
        get() {
            if (currentBottomIndex == -1) {
                currentBottomIndex = BottomTab.bottomTabIndex
            }
            return currentBottomIndex == 4 && userVisibleHint
        }

    /**
     * Analytics page name, chosen from isSelf at each read rather than fixed when the fragment is
     * made.
     */
    private val page: String
        get() = if (isSelf) {
            AnalyticsUtil.PAGE_ONESELF
        } else AnalyticsUtil.PAGE_HOMEPAGE

    /**
     * Restores the four arguments saved by onSaveInstanceState; on first creation the bundle is
     * null and the values newInstance wrote stay.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            userIdCode = it.getString("user_id_code")
            lazyLoad = it.getBoolean("lazy_load")
            showBottomPadding = it.getBoolean("show_bottom_padding")
            style = it.getInt("style")
        }
        // Builds a presenter only when none is set yet, which is the case after the system
        // recreates the fragment without newInstance.
        if (!::presenter.isInitialized) UserContract.UserPresenter(this)
    }

    /**
     * Keys must match the ones onCreate reads; these four fields are the only state kept across
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("user_id_code", userIdCode)
        outState.putBoolean("lazy_load", lazyLoad)
        outState.putBoolean("show_bottom_padding", showBottomPadding)
        outState.putInt("style", style)
    }

    /**
     * EventBus throws if the same subscriber registers twice, so each register here relies on the
     * unregister in onDestroyView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Cleared first so bind() calls for the new view are not dropped.
        isDestroyed = false
        EventBus.getDefault().register(this)
        presenter.onAttach(this)
        return inflater.inflate(R.layout.frag_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // In STYLE_SLIDE the top card and toolbar are padded by the status bar height so their
        // content sits below the status bar.
        if (style == STYLE_SLIDE) {
            val statusBarHeightPx = DisplayUtils.getStatusBarHeightPx(requireContext())
            view.findViewById<ConstraintLayout>(R.id.cl_top_card_bar).setPadding(0, statusBarHeightPx, 0, 0)
            view.findViewById<Toolbar>(R.id.toolbar).setPadding(0, statusBarHeightPx, 0, 0)
        }
        // Eager path: marks the lazy load done so a later visibility hint does not init again, and
        // runs init() before refresh() so the views and presenter id are set before data arrives.
        if (!lazyLoad) {
            hasLazyLoaded = true
            init()
            presenter.refresh()
        }
        // Called for every style; it only sets listeners in STYLE_MY_CENTER.
        trick()
    }

    override fun onDestroyView() {
        // Set before anything else so bind() or bindDetail() calls arriving during teardown return
        // early.
        isDestroyed = true
        // A view made again for this fragment gets its tabs, pages and init() anew.
        clearTabsAndPagers()
        hasInit = false
        // Done before super.onDestroyView, while requireView() in clearTabsAndPagers above still
        // has a view.
        EventBus.getDefault().unregister(this)
        presenter.onDetach()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // STYLE_USER always reports a page start; the other styles only when isShown holds.
        if (style == STYLE_USER) {
            onPageStart()
        } else {
            if (isShown) {
                onPageStart()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Decides by host activity, not style: inside UserActivity the page end is always
        // reported.
        if (activity is UserActivity) {
            onPageEnd()
        } else {
            if (isShown) {
                onPageEnd()
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A repeated hint of the same value does nothing; the state change is what triggers
        // loading and analytics.
        if (visibleToUser == isVisibleToUser) {
            return
        }
        visibleToUser = isVisibleToUser
        if (isVisibleToUser) {
            // init() calls requireView(). A hint that comes before the view leaves init() to
            // bindViewPagers, which runs it when the refresh below binds.
            if (!hasLazyLoaded) {
                hasLazyLoaded = true
                if (view != null) init()
            }
            // Every change to visible asks for fresh data and starts the page; a change to hidden
            // only ends it.
            presenter.refresh()
            onPageStart()
        } else {
            onPageEnd()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result with request code 17, the crop started in onFileChosenEvent, is
        // handled; cancels and other codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                17 -> {
                    // Shows the cropped image at once, hands its path to the presenter for upload,
                    // and posts AvatarCutEvent with the same path.
                    val resultUrl = CropImage.getActivityResult(data).uri
                    ImageHelper.bindImage(requireView().findViewById<CircleImageView>(R.id.iv_avatar), resultUrl)
                    presenter?.uploadAvatar(resultUrl.path)
                    EventBus.getDefault().post(AvatarCutEvent(resultUrl.path))
                }
            }
        }
    }

    /**
     * Needs the view, since every step below calls requireView(); it is reached from
     * onViewCreated, setUserVisibleHint, onBottomTabEvent and bindViewPagers.
     */
    fun init() {
        // Set first so a bindViewPagers reached during this call does not run init() again.
        hasInit = true
        setSelfStyle()
        initViews()
        if (presenter == null) {
            presenter = UserContract.UserPresenter(this)
        }
        // A null userIdCode leaves whatever id the presenter already holds.
        userIdCode?.let {
            presenter.userIdCode = it
        }
    }

    /**
     * Expands the app bar fully, bringing the header card back into view.
     */
    fun resetAppBar() {
        requireView().findViewById<AppBarLayout>(R.id.app_bar).setExpanded(true)
    }

    private fun initViews() {
        if (showBottomPadding) {
            requireView().findViewById<View>(R.id.bottom_space).visibility = View.VISIBLE
        }
        requireView().findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset + appBarLayout.height * 1 / 2 < 0) {
                requireView().findViewById<ConstraintLayout>(R.id.top_collapsed).visibility = View.VISIBLE
                requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.top_collapsed).visibility = View.GONE
                requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
            }
        })
        initClick()
    }

    private fun setSelfStyle() {
        // The follow button is hidden on the user's own profile and in STYLE_MY_CENTER.
        if (isSelf || style == STYLE_MY_CENTER) {
            requireView().findViewById<TextView>(R.id.btn_follow).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.btn_follow).visibility = View.VISIBLE
        }

        // Settings, messages, profile and shoot buttons appear only in STYLE_MY_CENTER; INVISIBLE
        // on btn_set keeps its space in the layout, unlike GONE.
        if (style != STYLE_MY_CENTER) {
            requireView().findViewById<ImageView>(R.id.btn_set).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.iv_msg).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_msg_red_dot).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_personal_profile).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_shot).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.btn_set).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_msg).visibility = View.VISIBLE
            // The red dot is shown and the message marked read in the same step, so a later call
            // finds no new message and hides the dot.
            if (MessageUtil.hasNewMessage()) {
                requireView().findViewById<ImageView>(R.id.iv_msg_red_dot).visibility = View.VISIBLE
                MessageUtil.markNewMessageRead()
            } else {
                requireView().findViewById<ImageView>(R.id.iv_msg_red_dot).visibility = View.INVISIBLE
            }
            requireView().findViewById<TextView>(R.id.tv_personal_profile).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_shot).visibility = View.VISIBLE
        }
    }

    /**
     * Returns the tab bar and pager to empty so the next bindHostViewPager builds both again;
     * needs the view to still exist.
     */
    private fun clearTabsAndPagers() {
        log("clearTabsAndPagers()")
        requireView().findViewById<UserTab>(R.id.user_tab).clearTabs()
        videosView = null
        likesView = null
        pagerAdapter.release()
        pagerAdapter.clear()
    }

    private fun initHostViewPager() {
        // Keeps pages up to three positions away from the current one alive instead of rebuilding
        // them on swipe.
        requireView().findViewById<UserViewPager>(R.id.view_pager).offscreenPageLimit = 3
        requireView().findViewById<UserViewPager>(R.id.view_pager).adapter = pagerAdapter
        requireView().findViewById<UserViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Pager and tab bar follow each other by index: a swipe selects the tab, a tab tap
            // sets the page.
            override fun onPageSelected(position: Int) {
                requireView().findViewById<UserTab>(R.id.user_tab).select(position)
            }

        })
        requireView().findViewById<UserTab>(R.id.user_tab).setTabSelectListener(object : UserTab.TabSelectListener {
            override fun onSelected(index: Int) {
                requireView().findViewById<UserViewPager>(R.id.view_pager).currentItem = index
            }
        })
    }

    private fun bindViewPagers() {
        // Covers a lazy load whose visibility hint came before the view existed, so bind() still
        // gets init() once.
        if (!hasInit) {
            init()
        }
        // Without a loaded bean there is nothing to count or show yet.
        if (basicBean == null) return
        initHostViewPager()
        bindHostViewPager()
    }

    private fun bindHostViewPager() {
        log("bindHostViewPager()")

        // Each page is built only while its field is null; tabs and pages are added in the same
        // order, videos then likes, which the index-based sync relies on.
        if (videosView == null) {
            log("bindHostViewPager() videosView null")
            // Safe to unwrap here because bindViewPagers returned when basicBean was null.
            val basicBean = basicBean!!
            // A null or empty count is shown as "0".
            val videoNum = if (TextUtils.isEmpty(basicBean.videoNum)) "0" else basicBean.videoNum
            requireView().findViewById<UserTab>(R.id.user_tab).addItemView(tagVideos, if (isSelf) "我的视频" else "TA的视频 ", videoNum)

            // Passes the same userIdCode to the page and calls init() before refresh(); the
            // category and type values are passed through as given.
            videosView = UserWorksView(requireActivity())
            videosView?.setUserIdCode(userIdCode)
            videosView?.setCategory("1")
            videosView?.setType(4)
            videosView?.init()
            videosView?.refresh()
            videosView?.let {
                pagerAdapter.addView(it)
            }
        }

        if (likesView == null) {
            log("bindHostViewPager() likesView null")
            val basicBean = basicBean!!
            val likeVideoNum = if (TextUtils.isEmpty(basicBean.likeVideoNum)) "0" else basicBean.likeVideoNum
            requireView().findViewById<UserTab>(R.id.user_tab).addItemView(tagLikes, "喜欢 ", likeVideoNum)
            // Built the same way as the videos page but with type 5 and no category.
            likesView = UserVideosView(requireContext())
            likesView?.setUserIdCode(userIdCode)
            likesView?.setType(5)
            likesView?.init()
            likesView?.refresh()

            likesView?.let { pagerAdapter.addView(it) }
        }

        // Each bind returns the selection to the first tab and tells the adapter its pages may
        // have changed.
        requireView().findViewById<UserTab>(R.id.user_tab).select(0)
        pagerAdapter.notifyDataSetChanged()
    }

    /**
     * Paired with onPageEnd; both use the page name current at the time of the call.
     */
    private fun onPageStart() {
        AnalyticsUtil.onPageStart(page)
    }

    private fun onPageEnd() {
        AnalyticsUtil.onPageEnd(page)
    }

    @Subscribe
    fun onAvatarCutEvent(event: AvatarCutEvent) {
    }

    /**
     * Only redraws the header from the stored bean; no new data is fetched. Without a threadMode,
     * EventBus runs this on the posting thread.
     */
    @Subscribe
    fun onBasicEditEvent(event: BasicEditEvent) {
        bindDetail()
    }

    // The IM SDK posts this event on its own thread; the views change on the main thread.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotifyEvent(event: NotifyEvent) {
        requireView().findViewById<ImageView>(R.id.iv_msg_red_dot).visibility = View.VISIBLE
    }

    @Subscribe
    fun onBottomTabEvent(event: BottomTabEvent) {
        // Acts only in STYLE_MY_CENTER. The index is kept for isShown, and the first event with an
        // index above 0 runs the lazy load; index 0 loads nothing.
        if (style == STYLE_MY_CENTER) {
            currentBottomIndex = event.index
            if (event.index > 0 && !hasLazyLoaded) {
                hasLazyLoaded = true
                init()
                presenter.refresh()
            }
        }
    }

    /**
     * Scans the tab bar's children for the item whose tag text equals the given tag and returns
     * its name label, or null when no child matches.
     */
    private fun findTabText(tag: String): TextView? {
        for (i in 0 until requireView().findViewById<UserTab>(R.id.user_tab).childCount) {
            val itemView: View = requireView().findViewById<UserTab>(R.id.user_tab).getChildAt(i)
            if (itemView.tag.toString() == tag) {
                return itemView.findViewById<View>(R.id.tv_item_name) as TextView
            }
        }
        return null
    }

    @Subscribe
    fun onItemEditEvent(event: ItemEditEvent) {
        bindDetail()
    }

    @Subscribe
    fun onLoginEvent(event: LoginEvent) {
        // Only STYLE_MY_CENTER reacts: the not-logged-in overlay is hidden and, when an id is
        // available, the fragment and presenter both switch to it before refreshing; a null id
        // leaves them as they were.
        if (style == STYLE_MY_CENTER) {
            if (requireView().findViewById<ConstraintLayout>(R.id.view_not_login) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.view_not_login).visibility = View.INVISIBLE
            }
            val userIdCode = LoginManager.getInstance().userIdCode
            if (userIdCode != null) {
                this.userIdCode = userIdCode
                presenter.userIdCode = userIdCode
                presenter.refresh()
            }
        }
    }

    @Subscribe
    fun onFileChosenEvent(event: FileChosenEvent) {
        if (style == STYLE_MY_CENTER) {
            // A cover choice is shown right away and uploaded; nothing happens when the file info
            // or its path is null.
            if (event.from == FileChooseFragment.FROM_USER_COVER) {
                val localFileInfo = event.localFileInfo
                if (localFileInfo != null) {
                    val path = localFileInfo.filePath
                    if (path != null) {
                        ImageHelper.bindImage(requireView().findViewById<ImageView>(R.id.iv_bg), path)
                        presenter.uploadCover(path)
                    }
                }
            } else if (event.from == FileChooseFragment.FROM_USER_AVATAR) {
                log("onFileChosenEvent() " + Log.getStackTraceString(Throwable()))
                val localFileInfo = event.localFileInfo
                val filePath = localFileInfo!!.filePath
                val uriFrom = LocalFileHelper.getImageContentUri(requireContext(), filePath)
                val intent = CropImage.activity(uriFrom).getIntent(requireContext())
                startActivityForResult(intent, 17)
            }
        }
    }

    @Subscribe
    fun onLogoutEvent(event: LogoutEvent) {
        if (style == STYLE_MY_CENTER) {
            // Inside UserActivity the screen closes; elsewhere the not-logged-in overlay is shown
            // and the pages are cleared.
            if (activity is UserActivity) {
                requireActivity().finish()
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.view_not_login).visibility = View.VISIBLE
                clearTabsAndPagers()
            }
        }
    }

    @Subscribe
    fun onAddOrDeleteVideo(event: AddOrDeleteVideoEvent) {
        // In STYLE_MY_CENTER the presenter refreshes so the counts and lists match.
        if (style == STYLE_MY_CENTER) {
            presenter.refresh()
        }
    }

    @Subscribe
    fun onUserDataEvent(event: UserDataEvent) {
    }

    override fun updateFollowStatus(event: FollowEvent) {

    }

    override fun bind(bean: UserBasicBean) {
        log("bind() " + bean.userIdCode)
        // The loading view is hidden before the destroyed check, so a late result still hides it.
        if (requireView().findViewById<LoadingView>(R.id.loading_view_user).visibility == View.VISIBLE) {
            requireView().findViewById<LoadingView>(R.id.loading_view_user).visibility = View.GONE
        }
        if (isDestroyed) return

        // Stored in the companion field before bindDetail and bindViewPagers, which both read it.
        basicBean = bean
        // In STYLE_MY_CENTER, fills the login manager's avatar only when it has none yet.
        if (style == STYLE_MY_CENTER && TextUtils.isEmpty(LoginManager.getInstance().avatar)) {
            LoginManager.getInstance().avatar = basicBean!!.avatar
        }
        bindDetail()
        bindViewPagers()
    }

    /**
     * Fills the header from the stored bean; missing counts show "0" and an empty signature shows
     * a placeholder text.
     */
    private fun bindDetail() {
        if (isDestroyed) return
        basicBean?.let {
            ImageHelper.bindImage(requireView().findViewById<CircleImageView>(R.id.iv_avatar), it.avatar)
            ImageHelper.bindImage(requireView().findViewById<ImageView>(R.id.iv_bg), it.frontCover)
            requireView().findViewById<TextView>(R.id.tv_user).text = it.nickname
            requireView().findViewById<TextView>(R.id.tv_user_collapse).text = it.nickname
            // The female icon is used only when sex equals Constants.GENDER_FEMALE; any other
            // value, null included, gives the male icon.
            requireView().findViewById<ImageView>(R.id.iv_gender).setImageResource(if (Constants.GENDER_FEMALE == it.sex) R.drawable.gender_female else R.drawable.gender_male)
            requireView().findViewById<TextView>(R.id.tv_user_code).text = "ID：" + it.userId
            requireView().findViewById<TextView>(R.id.tv_sign).text = if (TextUtils.isEmpty(it.signature)) "暂无" else it.signature
            requireView().findViewById<TextView>(R.id.tv_be_liked_num).text = it.beLikeNum ?: "0"
            requireView().findViewById<TextView>(R.id.tv_fans_num).text = it.fansNum ?: "0"
            requireView().findViewById<TextView>(R.id.tv_follow_num).text = it.followNum ?: "0"

            // The follow style is applied only when a user id is set.
            if (!TextUtils.isEmpty(userIdCode)) {
                setFollowStyle(it.hasFollowed)
            }
        }
    }

    /**
     * Resets the screen to an empty, loading state and drops the user id, so the next bind has to
     * start over.
     */
    fun clearData() {
        log("clearData()")
        userIdCode = null
        clearTabsAndPagers()
        requireView().findViewById<LoadingView>(R.id.loading_view_user).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_user).text = "未知"
        requireView().findViewById<CircleImageView>(R.id.iv_avatar).setImageResource(R.drawable.avatar_default)
        requireView().findViewById<TextView>(R.id.tv_user_code).text = ""
        requireView().findViewById<TextView>(R.id.tv_be_liked_num).text = "0"
        requireView().findViewById<TextView>(R.id.tv_fans_num).text = "0"
        requireView().findViewById<TextView>(R.id.tv_follow_num).text = "0"
    }

    override fun setFollowStyle(follow: Boolean) {
        // Stores the state in the shared bean, which the follow click reads to choose follow or
        // unfollow; needs a loaded bean.
        basicBean!!.hasFollowed = follow
        if (follow) {
            requireView().findViewById<TextView>(R.id.btn_follow).setBackgroundResource(R.drawable.bg_btn_general_2)
            requireView().findViewById<TextView>(R.id.btn_follow).text = "已关注"
            requireView().findViewById<TextView>(R.id.btn_follow).setTextColor(resources.getColor(R.color.primary_red))
        } else {
            requireView().findViewById<TextView>(R.id.btn_follow).setBackgroundResource(R.drawable.bg_btn_general)
            requireView().findViewById<TextView>(R.id.btn_follow).text = "关注"
            requireView().findViewById<TextView>(R.id.btn_follow).setTextColor(resources.getColor(R.color.white))
        }
    }

    override fun onError(msg: String) {
        ToastHelper.toast(msg)
    }

    private fun initClick() {
        requireView().findViewById<TextView>(R.id.btn_follow).setOnClickListener {
            // A logged-out tap goes to login instead of calling the presenter.
            if (!LoginManager.getInstance().isLogined) {
                Router.goLogin()
                return@setOnClickListener
            }
            if (basicBean!!.hasFollowed) {
                presenter.unFollow()
            } else {
                presenter.follow()
            }
        }
        val shareClick = View.OnClickListener {
            val shareInfo = ShareUtil.buildShareInfo(basicBean)
            if (shareInfo != null) {
                ShareFragment.show(requireActivity(), shareInfo)
            } else {
                ToastHelper.toast("无法获取当前用户的分享信息!")
            }
        }
        val messageClick = {
            MessageFragment.show(requireActivity())
            requireView().findViewById<ImageView>(R.id.iv_msg_red_dot).visibility = View.INVISIBLE
            MessageUtil.markNewMessageRead()
        }
        requireView().findViewById<ImageView>(R.id.iv_msg).setOnClickListener { messageClick() }
        requireView().findViewById<ImageView>(R.id.btn_set).setOnClickListener { showWebSet() }

        // STYLE_SLIDE posts a slide event for its host to handle; the other two styles close the
        // activity. The same listener serves the expanded and collapsed back buttons.
        val backClick = View.OnClickListener {
            when (style) {
                STYLE_SLIDE -> EventBus.getDefault().post(DoSlideEvent(DoSlideEvent.SLIDE_TO_VIDEO))
                STYLE_MY_CENTER, STYLE_USER -> activity?.finish()
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener(backClick)
        requireView().findViewById<ImageView>(R.id.iv_back_collapsed).setOnClickListener(backClick)
        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener { Router.goLogin() }
        requireView().findViewById<CircleImageView>(R.id.iv_avatar).setOnClickListener {
            basicBean?.let {
                // The third argument is true only in STYLE_MY_CENTER.
                ImageFragment.show(activity!!, it.avatar, style == STYLE_MY_CENTER)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_personal_profile).setOnClickListener {
            basicBean?.let {
                ProfileActivity.show(requireContext(), it)
            }
        }

        // The number and its label share one listener, so both open the same list for userIdCode.
        val fansClick = View.OnClickListener {
            UserFansFragment.show(activity, userIdCode)
        }
        requireView().findViewById<TextView>(R.id.tv_fans_num).setOnClickListener(fansClick)
        requireView().findViewById<TextView>(R.id.tv_fans).setOnClickListener(fansClick)

        val followClick = View.OnClickListener {
            UserFollowFragment.show(activity, userIdCode)
        }
        requireView().findViewById<TextView>(R.id.tv_follow_num).setOnClickListener(followClick)
        requireView().findViewById<TextView>(R.id.tv_follow).setOnClickListener(followClick)

        val msgClick = View.OnClickListener {
            basicBean?.let {
                Router.goChat(activity!!, it.userIdCode!!, it.nickname ?: "", it.avatar ?: "", it.imUserId!!)
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_shot).setOnClickListener {
            Router.goShot(requireContext())
        }
    }

    private fun showWebSet() {
        // Opens the settings page only when both the URL bean and its settingIndexUrl are present;
        // otherwise the tap does nothing.
        UrlHelper.getInstance().getUrlBean()?.let {
            it.settingIndexUrl?.let { it1 -> Router.goWeb(requireContext(), it1) }
        }
    }

    /**
     * All logging goes through LLog.d with one fixed tag.
     */
    private fun log(desc: String) {
        LLog.d("UserFragment_ZZZ", desc)
    }

    // Hidden gesture: tap the name 3 times, then the ID 4 times to switch the server environment
    private fun trick() {
        if (style == STYLE_MY_CENTER) {
            // A name tap adds one and restarts the ID count; an ID tap counts only after exactly
            // three name taps, so four name taps followed by an ID tap reset everything.
            requireView().findViewById<TextView>(R.id.tv_user).setOnClickListener {
                trickLeftCount++
                trickRightCount = 0
            }
            requireView().findViewById<TextView>(R.id.tv_user_code).setOnClickListener {
                if (trickLeftCount != 3) {
                    trickLeftCount = 0
                    return@setOnClickListener
                }
                trickRightCount++
                if (trickRightCount == 4) {
                    // The dialog shows the current environment; confirming logs out, flips the
                    // environment and restarts the app, while cancel changes nothing.
                    val alertDialog = AlertDialog.Builder(requireContext())
                    val isProd = EnvSwitchHelper.getInstance().isProdEnv
                    alertDialog.setMessage("当前环境：" + if (isProd) "正式环境" else "测试环境")
                            .setPositiveButton("重启并切换至" + if (isProd) "测试环境" else "正式环境") { _, _ ->
                                LoginManager.getInstance().logout()
                                if (EnvSwitchHelper.getInstance().isProdEnv) {
                                    EnvSwitchHelper.getInstance().switchToTest()
                                } else {
                                    EnvSwitchHelper.getInstance().switchToProd()
                                }
                                ShowApplication.getApplication().restart()
                            }
                            .setNegativeButton("取消", null)
                            .show()
                    // Both counters reset once the dialog is shown, whatever the choice.
                    trickRightCount = 0
                    trickLeftCount = 0
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Always returns false; this fragment does no back handling of its own.
        return false
    }

    companion object {

        const val STYLE_SLIDE = 0

        const val STYLE_MY_CENTER = 1

        const val STYLE_USER = 2

        /**
         * Shared by every UserFragment instance and written only by bind(), so any instance's bind
         * replaces the bean the others read.
         */
        var basicBean: UserBasicBean? = null
            private set

        @JvmOverloads
        fun newInstance(userIdCode: String?, lazyLoad: Boolean = false, showBottomPadding: Boolean = false, style: Int = STYLE_SLIDE): UserFragment {
            val fragment = UserFragment()
            fragment.userIdCode = userIdCode
            fragment.lazyLoad = lazyLoad
            fragment.showBottomPadding = showBottomPadding
            fragment.style = style
            // presenter is lateinit and is read in onCreateView. This construction step, whose
            // result is not kept, must leave it set; onCreate builds one only for a recreated fragment.
            UserContract.UserPresenter(fragment)
            return fragment
        }
    }
}
