/*
 * Shows a user's photo wall: a header with avatar, nickname, cover image and photo count, above a
 * list of photos. The fragment creates its presenter in onCreateView, links it both ways with the
 * list adapter in onViewCreated, and then asks it to refresh. The presenter reports back through
 * onSuccess, onError and bindCover. An EventBus photo add or delete event triggers a fresh reload.
 * The add and manage actions are hidden when the wall belongs to a different user from the one
 * logged in.
 */
package com.pelvavo.ishow.ui.user.photowall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.ui.base.BaseFragment
import com.pelvavo.ishow.ui.common.ImageFragment
import com.pelvavo.ishow.ui.user.photowall.add.PhotoWallAddFragment
import com.pelvavo.ishow.ui.user.photowall.manage.PhotoWallManageFragment
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.LLog

import kotlinx.android.synthetic.main.frag_photo_wall.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PhotoWallFragment : BaseFragment(), PhotoWallContract.PhotoWallView {
    /**
     * These three values are read once in onViewCreated, so they must be set before the view is
     * created; changing them later does not update the header.
     */
    var userIdCode: String? = null
    var nickname: String? = null
    var avatarUrl: String? = null
    override lateinit var presenter: PhotoWallContract.PhotoWallPresenter
    private var coverUrl: String? = null

    private fun log(msg: String) {
        LLog.d("PhotoWallFragment", msg)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new presenter is built each time the view is created. EventBus registration here is
        // paired with unregistering in onDestroyView, so events only arrive while the view exists.
        presenter = PhotoWallContract.PhotoWallPresenter()
        presenter.onAttach(this)
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_photo_wall, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        presenter.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = PhotoWallAdapter()
        // The adapter and presenter hold references to each other. userIdCode is passed on before
        // refresh so the first load targets the right user.
        presenter.adapter = adapter
        adapter.presenter = presenter
        rv_photos.layoutManager = LinearLayoutManager(context)
        rv_photos.adapter = adapter
        presenter.userIdCode = userIdCode
        presenter.refresh()
        initClick()
        app_bar.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val totalScrollRange = appBarLayout.getHeight()
            // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
            // collapses. With a height of 600, an offset of -350 gives -50, so the collapsed title
            // and toolbar show; an offset of -200 gives 100, so they stay hidden.
            val delta = verticalOffset + (totalScrollRange / 2)
            if (delta < 0) {
                cl_collapsed.visibility = View.VISIBLE
                toolbar.visibility = View.VISIBLE
            } else {
                cl_collapsed.visibility = View.GONE
                toolbar.visibility = View.GONE
            }
        }
        setStyle()
        ImageHelper.bindImage(iv_avatar, avatarUrl, R.drawable.avatar_default)
        tv_user.text = nickname
        tv_user_collapsed.text = nickname
    }

    private fun setStyle() {
        // A local copy allows the smart cast. A null userIdCode is treated as the logged-in user's
        // own wall, so nothing is hidden.
        val userIdCode = userIdCode
        if (userIdCode != null && userIdCode != LoginManager.getInstance().userIdCode) {
            //不是自己的照片墙，隐藏相关操作
            tv_manage.visibility = View.GONE
            tv_take_photo.visibility = View.GONE
            iv_more_collapsed.visibility = View.GONE
        }
    }

    private fun initClick() {
        val backListener = View.OnClickListener {
            activity?.finish()
        }
        iv_back.setOnClickListener(backListener)
        iv_back_collapsed.setOnClickListener(backListener)
        val addPhotoListener = View.OnClickListener {
            // Opening add or manage also closes the overflow menu if it is showing.
            PhotoWallAddFragment.show(activity!!)
            if (cl_menu_container.visibility == View.VISIBLE) {
                cl_menu_container.visibility = View.GONE
            }

        }
        tv_take_photo.setOnClickListener(addPhotoListener)
        val managePhotoListener = View.OnClickListener {
            PhotoWallManageFragment.show(activity!!)
            if (cl_menu_container.visibility == View.VISIBLE) {
                cl_menu_container.visibility = View.GONE
            }
        }
        tv_manage.setOnClickListener(managePhotoListener)
        iv_more_collapsed.setOnClickListener {
            if (cl_menu_container.visibility == View.VISIBLE) {
                cl_menu_container.visibility = View.GONE
            } else {
                cl_menu_container.visibility = View.VISIBLE
            }
        }
        // Tapping the menu's container closes it.
        cl_menu_container.setOnClickListener {
            cl_menu_container.visibility = View.GONE
        }
        iv_photo_wall_add.setOnClickListener(addPhotoListener)
        tv_photo_wall_add.setOnClickListener(addPhotoListener)
        iv_photo_wall_manage.setOnClickListener(managePhotoListener)
        tv_photo_wall_manage.setOnClickListener(managePhotoListener)
        tv_error.setOnClickListener {
            presenter?.refresh()
        }
        iv_bg.setOnClickListener {
            ImageFragment.show(activity!!, coverUrl)
        }
        // Passing null still makes the view clickable, so taps on the user header are consumed and
        // do nothing.
        cl_top_user.setOnClickListener(null)
        iv_avatar.setOnClickListener {
            ImageFragment.show(activity!!, avatarUrl)
        }
    }

    //刷新照片数量
    override fun onSuccess(total: Int) {
        tv_photo_num.text = total.toString()
        // An empty first page calls onError right after this, which shows the hint again.
        tv_error.visibility = View.GONE
    }

    override fun onError(refresh: Boolean) {
        // Only a failed refresh shows the retry text; a failed later load leaves the list as it
        // is.
        if (refresh) {
            tv_error.visibility = View.VISIBLE
        }
    }

    override fun bindCover(url: String?) {
        // The URL is kept so that tapping the cover can open it full screen.
        this.coverUrl = url
        ImageHelper.bindImage(iv_bg, url, R.drawable.bg)
    }

    @Subscribe
    fun onPhotoAddOrDeleteEvent(event: PhotoAddOrDeleteEvent) {
        // Reloads from the start and scrolls to the top so the change is visible.
        presenter.refresh()
        rv_photos.scrollToPosition(0)
    }
}
