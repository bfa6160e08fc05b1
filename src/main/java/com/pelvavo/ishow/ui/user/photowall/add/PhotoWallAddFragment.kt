/*
 * Shows a full-screen dialog with a three-column grid of device pictures and wires it to a
 * PhotoWallAddPresenter. The presenter is created and attached in onCreateView and detached in
 * onDestroyView. onViewCreated links the adapter and presenter to each other, so calls must not
 * reach the presenter before the view exists. Loading runs on every resume but only with storage
 * permission. Upload results and the PhotoAddOrDeleteEvent posted after a successful add both end
 * by dismissing the dialog.
 */
package com.pelvavo.ishow.ui.user.photowall.add

import android.Manifest
import android.content.pm.PackageManager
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
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.baselibrary.PermissionHelper
import com.pelvavo.ishow.ui.user.photowall.PhotoAddOrDeleteEvent
import com.pelvavo.ishow.ui.widget.LoadingView
import com.pelvavo.ishow.util.LLog
import com.pelvavo.ishow.util.ToastHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PhotoWallAddFragment : FullScreenDialogFragment(), PhotoWallAddContract.PhotoWallAddView {
    override lateinit var presenter: PhotoWallAddContract.PhotoWallAddPresenter

    companion object {
        fun show(activity: FragmentActivity) {
            val f = PhotoWallAddFragment()
            // Added without a container, so the dialog is shown through its own window.
            activity.supportFragmentManager.beginTransaction().add(f, "photo_wall_manage").commit()
        }
    }

    /**
     * Presenter creation happens here rather than in onViewCreated because onViewCreated and the
     * permission callback both use the lateinit presenter.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        PermissionHelper.checkFilePermission(this)
        EventBus.getDefault().register(this)
        presenter = PhotoWallAddContract.PhotoWallAddPresenter()
        presenter.onAttach(this)
        return inflater.inflate(R.layout.frag_photo_wall_add, container, false)
    }

    /**
     * Unregistering and detaching here pair with the setup in onCreateView. Without them the bus
     * and the presenter would keep reaching a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        presenter.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = PhotoWallAddAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_photo_add).apply {
            layoutManager = GridLayoutManager(context, 3)
            this.adapter = adapter
        }
        // The link goes both ways: the presenter reads the adapter's list when uploading, and the
        // adapter reaches the presenter through its own field.
        presenter.adapter = adapter
        adapter.presenter = presenter
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_photo_add).setOnRefreshListener {
            load()
        }
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // Uploading needs at least one checked item. The loading overlay stays visible until
            // onUploadResult or onOverSize hides it.
            if (presenter.checkedCount > 0) {
                (requireView().findViewById<LoadingView>(R.id.loading_view)).visibility = View.VISIBLE
                presenter.upload()
            } else {
                ToastHelper.toast("请选择要添加的图片!")
            }
        }
        requireView().findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            adapter.resetChecked()
        }
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    /**
     * Without storage permission nothing loads and the refresh spinner is not started. The spinner
     * is cleared by onLoadSuccess or onLoadError.
     */
    private fun load() {
        if (PermissionHelper.hasPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_photo_add).isRefreshing = true
            presenter.refresh()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LLog.d("PhotoWallAddFragment", "onRequestPermissionsResult")
        when (requestCode) {
            // Only the permission request code is handled. If any permission in it is denied, a
            // dialog is shown and the screen closes.
            Constants.REQ_CODE_PERMISSION -> {
                val list = arrayListOf<String>()
                for (i in permissions.indices) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        list.add(permissions[i])
                    }
                }
                if (list.size > 0) {
                    PermissionHelper.showMissingPermissionDialog(requireContext(), list, null)
                    dismiss()
                }
            }
        }
    }

    /**
     * Registered in onCreateView, so any PhotoAddOrDeleteEvent posted while the view exists closes
     * this dialog.
     */
    @Subscribe
    fun onPhotoAddOrDeleteEvent(event: PhotoAddOrDeleteEvent) {
        dismiss()
    }

    override fun onLoadError() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_photo_add).isRefreshing = false
    }

    override fun onLoadSuccess() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_photo_add).isRefreshing = false
    }

    /**
     * A count of 3 gives "确定  (3)"; a count of 0 shows the plain label.
     */
    override fun updateCheckedCount(count: Int) {
        (requireView().findViewById<TextView>(R.id.tv_ok)).text = "确定" + if (count > 0) "  ($count)" else ""
    }

    /**
     * The body is posted to the view so that the toast, the dismiss and the overlay change run on
     * the main thread, whatever thread the callback arrives on.
     */
    override fun onUploadResult(success: Boolean) {
        requireView().findViewById<LoadingView>(R.id.loading_view).post {
            if (success) {
                ToastHelper.toast("上传成功")
                dismiss()
            } else {
                ToastHelper.toast("上传失败")
                (requireView().findViewById<LoadingView>(R.id.loading_view)).visibility = View.GONE
            }
        }
    }

    override fun onUploading(percent: Float, index: Int) {

    }

    /**
     * Hiding the overlay lets the user change the selection and tap confirm again.
     */
    override fun onOverSize(msg: String) {
        (requireView().findViewById<LoadingView>(R.id.loading_view)).visibility = View.GONE
        ToastHelper.toast(msg)
    }
}
