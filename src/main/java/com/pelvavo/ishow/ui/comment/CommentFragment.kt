/*
 * Shows the comments for one object in a dialog docked to the bottom of the screen, and acts as
 * the view side of CommentContract. show creates the fragment and its presenter together, and
 * onViewCreated builds the adapter. onStart then sizes the window, registers with EventBus and
 * calls presenter.start, which loads page 1. Events from the input and reply screens reach this
 * fragment only between onStart and onStop, and they update the list, the count header and the
 * input draft.
 */
package com.pelvavo.ishow.ui.comment

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil
import com.pelvavo.ishow.ui.comment.CommentContract.CommentPresenter
import com.pelvavo.ishow.ui.comment.CommentContract.CommentView
import com.pelvavo.ishow.ui.comment.input.InputFragment
import com.pelvavo.ishow.ui.comment.reply.ReplyEvent
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.Router
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CommentFragment : DialogFragment(), CommentView {

    override lateinit var presenter: CommentPresenter
    override lateinit var adapter: CommentAdapter

    companion object {
        /**
         * The presenter constructor assigns frag.presenter, so the lateinit property is set before
         * any lifecycle callback runs. The arguments let onCreate build it again when the system
         * recreates the fragment.
         */
        fun show(activity: FragmentActivity,
                 id: String, type: String) {

            val frag = CommentFragment()
            val bundle = Bundle()
            bundle.putString("id", id)
            bundle.putString("type", type)
            frag.arguments = bundle
            CommentPresenter(frag, id, type)
            activity.supportFragmentManager
                .beginTransaction()
                .add(frag, "comment_frag")
                .commit()
        }
    }

    override fun isAlive(): Boolean {
        // Returns false once the fragment is detached, hidden or being removed; the presenter then
        // skips list and header updates.
        return !(isDetached || isHidden || isRemoving)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment comes from show, the presenter already exists. This branch rebuilds it
        // only when the system recreates the fragment, and the !! calls rely on both argument keys
        // that show always stores.
        if (!::presenter.isInitialized) requireArguments().run {
            CommentPresenter(this@CommentFragment, getString("id")!!, getString("type")!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        // A window feature must be requested before content is set on the dialog, and that happens
        // after this method returns.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.frag_comment, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.onAttach(this)

        requireView().findViewById<ImageView>(R.id.btn_comment_close)
            .setOnClickListener { dismiss() }

        requireView().findViewById<LinearLayout>(R.id.layout_input)
            .setOnClickListener {
                if (!LoginManager.getInstance().isLogined) {
                    Router.goLogin()
                } else {
                    presenter.goInput()
                }
            }

        val manager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_view_comments).layoutManager = manager

        // The adapter is rebuilt whenever the view is rebuilt. presenter.start reads it again from
        // this property on every onStart, so the presenter always holds the current one.
        adapter = CommentAdapter(activity)
        adapter.setCurStage(AnalyticsUtil.getCurStage(activity))
        requireView().findViewById<RecyclerView>(R.id.recycler_view_comments).adapter = adapter

    }

    override fun goInputDialog(objectId: String, type: String) {
        // Passes the text already in the input field, so a saved draft appears in the input
        // screen.
        InputFragment.show(activity!!, objectId, type, null, null, requireView().findViewById<TextView>(R.id.txt_comment_input).text.toString())
    }

    override fun onStart() {
        super.onStart()

        dialog!!.window!!.let {
            it.setBackgroundDrawableResource(R.drawable.new_bg_transparent)
            val p = it.attributes
            p.gravity = Gravity.BOTTOM
            p.width = ViewGroup.LayoutParams.MATCH_PARENT
            // For example, a 2340 px tall screen at density 3 gives 2340 − 900 = 1440 px.
            p.height = DisplayUtils.getScreenHeightPx(context!!) - DisplayUtils.dp2px(context!!, 300f)
            it.attributes = p
        }

        // This is paired with the unregister in onStop, so events posted while the fragment is
        // stopped are not delivered here.
        EventBus.getDefault().register(this)
        if (presenter != null) {
            // start runs on every onStart, so returning to the foreground rebinds the adapter and
            // reloads page 1.
            presenter.start()
        }
    }


    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe
    fun onCommentEvent(event: CommentEvent) {
        // On success, the draft is cleared and the new comment is added locally. The !! calls
        // require the event to carry both content and a comment id code.
        if (event.success) {
            requireView().findViewById<TextView>(R.id.txt_comment_input).text = ""
            presenter.addComment(event.content!!, event.commentIdCode!!)
            onSuccess()
        } else {
            // On failure, the typed text stays in the field as a draft. The presenter's temporary
            // id and type are kept only while the draft has text.
            requireView().findViewById<TextView>(R.id.txt_comment_input).text = event.content
            if (TextUtils.isEmpty(event.content)) {
                presenter.tmpObjectIdCode = null
                presenter.tmpObjectType = null
            } else {
                presenter.tmpObjectIdCode = event.objIdCode!!
                presenter.tmpObjectType = event.objType!!
            }
        }
    }


    @Subscribe
    fun onReplyEvent(event: ReplyEvent) {
        // Reply events are passed to the adapter unchanged.
        adapter.onReplyEvent(event)
    }

    override fun scrollToTop() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view_comments).scrollToPosition(0)
    }


    override fun bindCommentNum(total: String) {
        // The header shows the count followed by fixed suffix text.
        requireView().findViewById<TextView>(R.id.txt_comment_title).text = "$total" + "条评论"
    }


    override fun onSuccess() {
        // Called after each non-empty page and after a local add, so a newly added comment hides
        // the empty state.
        requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
    }

    override fun onNoData() {
        if (requireView().findViewById<TextView>(R.id.tv_no_data) != null) {
            requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the onAttach call made in onViewCreated.
        presenter.onDetach()
    }
}
