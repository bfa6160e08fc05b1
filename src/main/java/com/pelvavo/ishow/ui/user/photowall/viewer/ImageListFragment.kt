/*
 * Shows photos full screen in a horizontal list that snaps to one photo per page, either for
 * viewing or for choosing photos to upload. The companion show() builds the presenter with the
 * photo list, the selected index, paging info and userIdCode, then adds the fragment. onCreate
 * rebuilds that presenter from the saved Bundle after recreation, and onSaveInstanceState writes
 * the same keys. The view attaches to the presenter in onCreateView, links adapter and presenter
 * in onViewCreated, and detaches in onDestroyView. The presenter reports back through
 * updateCheckedCount, showPosition, onUploadResult and onOverSize.
 */
package com.pelvavo.ishow.ui.user.photowall.viewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.repository.network.response.photowall.PhotoBean
import com.pelvavo.ishow.util.ToastHelper
import kotlinx.android.synthetic.main.frag_image_list.*

class ImageListFragment : FullScreenDialogFragment(), ImageListContract.ImageListView {

    override lateinit var presenter: ImageListContract.ImageListPresenter

    private var style = STYLE_VIEW  //查看（STYLE_VIEW） 上传（STYLE_PHOTO_ADD）

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system recreates gets no show(), so its style and presenter come from the
        // saved state.
        if (!::presenter.isInitialized) savedInstanceState?.let {
            style = it.getInt("style")
            presenter = ImageListContract.ImageListPresenter()
            // A missing "list" key yields null here rather than throwing, because the cast is to a
            // nullable type.
            presenter.list = it.getSerializable("list") as ArrayList<PhotoBean>?
            presenter.selectIndex = it.getInt("selectIndex")
            presenter.pageNo = it.getInt("pageNo")
            presenter.hasMore = it.getBoolean("hasMore")
            presenter.userIdCode = it.getString("userIdCode")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("style", style)
        // The keys written here must match the ones read in onCreate, or a recreated fragment
        // restores defaults.
        outState.putSerializable("list", presenter.list)
        outState.putInt("selectIndex", presenter.selectIndex)
        outState.putInt("pageNo", presenter.pageNo)
        outState.putBoolean("hasMore", presenter.hasMore)
        outState.putString("userIdCode", presenter.userIdCode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // presenter is lateinit and must be assigned before the view is created; show() assigns it
        // before the fragment is added, and onCreate when the system recreates the fragment.
        presenter.onAttach(this)
        return inflater.inflate(R.layout.frag_image_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_image_list.layoutManager = layoutManager

        // PagerSnapHelper makes every fling or drag settle on a single item, so each photo behaves
        // as one page.
        val snap = PagerSnapHelper()
        snap.attachToRecyclerView(rv_image_list)

        // Adapter and presenter hold references to each other, and both links are set before
        // presenter.bind() runs.
        val adapter = ImageListAdapter()
        adapter.style = style
        rv_image_list.adapter = adapter
        presenter.adapter = adapter
        adapter.presenter = presenter

        presenter.bind()

        iv_back.setOnClickListener {
            dismiss()
        }

        setStyle()
    }

    // Only the upload style shows cancel and OK. The view style leaves both as the layout declares
    // them.
    private fun setStyle() {
        if (style == STYLE_PHOTO_ADD) {
            tv_cancel.visibility = View.VISIBLE
            tv_cancel.setOnClickListener {
                dismiss()
            }

            tv_ok.visibility = View.VISIBLE
            tv_ok.setOnClickListener {
                // The loading overlay stays up until onUploadResult(false) or onOverSize hides it.
                // On success the dialog is dismissed instead.
                loading_view.visibility = View.VISIBLE
                presenter.upload()
            }
        }
    }

    // For example, count 3 gives "上传  (3)", and count 0 falls back to plain "上传".
    override fun updateCheckedCount(count: Int) {
        if (count == 0) {
            tv_ok.text = "上传"
        } else {
            tv_ok.text = "上传  ($count)"
        }
    }

    override fun onUploadResult(success: Boolean) {
        // post() queues the block on the view's main-thread queue, so this callback may be invoked
        // from another thread.
        tv_ok.post {
            if (success) {
                ToastHelper.toast("上传成功!")
                dismiss()
            } else {
                loading_view.visibility = View.GONE
                ToastHelper.toast("上传失败!")
            }
        }
    }

    override fun showPosition(pos: Int) {
        rv_image_list.scrollToPosition(pos)
    }

    override fun onOverSize(msg: String) {
        loading_view.visibility = View.GONE
        ToastHelper.toast(msg)
    }

    companion object {
        const val STYLE_VIEW = 0
        const val STYLE_PHOTO_ADD = 1

        //list 要显示的照片 selectIndex 默认选中 ， pageNo / hasMore 为分页信息
        fun show(activity: FragmentActivity,
                  list: ArrayList<PhotoBean>,
                  selectIndex: Int,
                  pageNo: Int,
                  hasMore: Boolean,
                  style: Int = STYLE_VIEW,
                  userIdCode: String) {
            val f = ImageListFragment()
            f.style = style

            val p = ImageListContract.ImageListPresenter()
            p.list = list
            p.selectIndex = selectIndex
            p.pageNo = pageNo
            p.hasMore = hasMore
            p.userIdCode = userIdCode
            f.presenter = p

            // The fragment is added by tag with no container id. commit() is asynchronous, so
            // onCreate runs later with presenter already assigned.
            activity.supportFragmentManager.beginTransaction()
                    .add(f, "image_list_Frag")
                    .commit()
        }
    }

}
