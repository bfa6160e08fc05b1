/*
 * A full-screen dialog that lists messages of the type passed in its arguments. In onViewCreated
 * the type chooses between two title and empty-text pairs. The type is then handed to the
 * presenter before start, so the first request carries it. show() packs the type into arguments,
 * builds the presenter and adds the fragment under a tag that includes the type.
 */
package com.pelvavo.ishow.ui.main.message.obj

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import kotlinx.android.synthetic.main.frag_msg_obj.view.*

class MsgObjectFragment : FullScreenDialogFragment(), MsgObjectContract.MsgObjectView {
    override lateinit var presenter: MsgObjectContract.MsgObjectPresenter
    // This is set in onViewCreated before presenter.start, which is the first place the presenter
    // reads it.
    override lateinit var adapter: MsgObjectAdapter
    private var type: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.frag_msg_obj, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = MsgObjectAdapter(this)
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        view.rv_msg_obj.layoutManager = manager
        view.rv_msg_obj.adapter = adapter

        // A missing argument defaults to "4". Any value other than "4" gets the second title and
        // text pair.
        type = arguments!!.getString("type", "4")
        if (type == "4") {
            view.txt_title.text = "赞"
            view.tv_no_data.text = "还没有赞哦"
        } else {
            view.txt_title.text = "评论"
            view.tv_no_data.text = "还没有评论哦"
        }

        // show() normally builds the presenter already. This covers a fragment that exists without
        // one, as after recreation.
        if (!::presenter.isInitialized) MsgObjectContract.MsgObjectPresenter(this)
        presenter.setType(type!!)
        presenter.start()

        view.btn_back.setOnClickListener {
            dismiss()
        }
        view.tv_no_data.setOnClickListener {
            view.tv_no_data.visibility = View.INVISIBLE
            presenter.refresh()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onSuccess() {
        // The ?. calls make this do nothing when a response arrives after the view is destroyed.
        view?.tv_no_data?.visibility = View.GONE
    }

    override fun onNoData() {
        view?.tv_no_data?.visibility = View.VISIBLE
    }

    companion object {
        fun show(activity: FragmentActivity, type: String) {
            val frag = MsgObjectFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            frag.arguments = bundle
            MsgObjectContract.MsgObjectPresenter(frag)
            // Including the type in the tag gives each type's dialog its own tag. Plain commit
            // throws if the activity has already saved its state.
            activity.supportFragmentManager.beginTransaction().add(frag, "msgobj$type").commit()
        }
    }
}
