/*
 * Hosts a reply list with a "more" button. Building the view inflates the layout, gives the
 * RecyclerView a vertical LinearLayoutManager and a fresh ReplyAdapter, and sends button taps to
 * the presenter's loadMore. The presenter shows or hides that button through showHasMore. The
 * adapter exists once any constructor returns, and ReplyPresenter relies on this when it reads it.
 */
package com.pelvavo.ishow.ui.comment.reply

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvavo.ishow.R

class RepliesView : ConstraintLayout, ReplyContract.ReplyView {
    /**
     * Assigned by ReplyPresenter's init, so a tap on the more button before a presenter is built
     * throws because the property is still uninitialized.
     */
    override lateinit var presenter: ReplyContract.ReplyPresenter
    override lateinit var adapter: ReplyAdapter

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.view_replies, this)
        findViewById<TextView>(R.id.btn_relies_more).setOnClickListener { _ ->
            presenter.loadMore()
        }

        findViewById<RecyclerView>(R.id.rv_replies).layoutManager = LinearLayoutManager(context)
        adapter = ReplyAdapter(context)
        findViewById<RecyclerView>(R.id.rv_replies).adapter = adapter
    }

    override fun showHasMore(show: Boolean) {
        findViewById<TextView>(R.id.btn_relies_more).visibility = if (show) View.VISIBLE else View.GONE
    }
}
