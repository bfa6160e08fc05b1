/*
 * Full-screen dialog that hosts the photo-management grid and its controls. onCreateView creates
 * and attaches the presenter, onViewCreated wires adapter and presenter to each other and starts
 * the first load, and onDestroyView detaches the presenter. The grid has three columns and
 * supports swipe-to-refresh, a reset button, and a delete button that shows the current pick
 * count. Presenter callbacks are posted to the view's message queue before they touch the refresh
 * spinner or show toasts.
 */
package com.pelvavo.ishow.ui.user.photowall.manage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.util.ToastHelper

class PhotoWallManageFragment : FullScreenDialogFragment(), PhotoWallManageContract.PhotoWallManageView {

    override lateinit var presenter: PhotoWallManageContract.PhotoWallManagePresenter

    companion object {
        /**
         * Adds the dialog through a plain fragment transaction under the tag "photo_wall_manage".
         */
        fun show(activity: FragmentActivity) {
            activity.supportFragmentManager.beginTransaction().add(PhotoWallManageFragment(), "photo_wall_manage").commit()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new presenter is made for each view and attached before any load, matching the
        // onDetach in onDestroyView.
        presenter = PhotoWallManageContract.PhotoWallManagePresenter().also { it.onAttach(this) }
        return inflater.inflate(R.layout.frag_photo_wall_manage, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The photoAdapter label makes the inner assignment refer to this new adapter rather than
        // to the RecyclerView's own adapter property.
        val adapter = PhotoWallManageAdapter().apply photoAdapter@{
            requireView().findViewById<RecyclerView>(R.id.rv_photo_manage).apply {
                layoutManager = GridLayoutManager(this@PhotoWallManageFragment.context, 3)
                adapter = this@photoAdapter

            }
        }

        // Both links must exist before refresh, because the response calls adapter.bindList and
        // binding calls presenter.loadMore.
        presenter.adapter = adapter
        adapter.presenter = presenter
        // Shows the spinner for the first load, which is started in code rather than by a swipe.
        // onLoadSuccess or onLoadError clears it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_photo_manage).isRefreshing = true
        presenter.refresh()
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_photo_manage).setOnRefreshListener {
            presenter.refresh()
        }
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            adapter.resetChecked()
        }

        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // This guard ensures deleteChecked always has at least one id to send.
            if (presenter.checkedCount > 0) {
                // TODO: confirm
                presenter.deleteChecked()
            } else {
                ToastHelper.toast("请选择要删除的图片!")
            }
        }
    }

    override fun onLoadSuccess() {
        // post queues the spinner change on the view's message queue instead of changing it inside
        // the network callback.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_photo_manage).post {
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_photo_manage).isRefreshing = false
        }
    }

    override fun onLoadError() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_photo_manage).post {
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_photo_manage).isRefreshing = false
        }
    }

    override fun onDelete(success: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_photo_manage).post {
            if (success) {
                ToastHelper.toast("删除成功！")
                // A successful delete closes the dialog, while a failed one leaves it open so the
                // user can retry.
                dismiss()
            } else {
                ToastHelper.toast("删除失败！")
            }
        }

    }

    override fun updateCheckedCount(count: Int) {
        // A count of 3 appends "  (3)" to the delete label, and a count of 0 shows the label
        // alone.
        requireView().findViewById<TextView>(R.id.tv_ok).text = "删除" + if (count > 0) "  ($count)" else ""
    }

}
