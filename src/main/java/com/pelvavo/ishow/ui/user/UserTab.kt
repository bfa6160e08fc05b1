package com.pelvavo.ishow.ui.user

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.pelvavo.ishow.R

/**
 * Tab bar of the user page. Tabs are added at run time, one per pager page, so the n-th tab added
 * is index n. Each tab carries its tag and an R.id.tv_item_name title.
 */
class UserTab : LinearLayout {

    private var listener: TabSelectListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun clearTabs() {
        removeAllViews()
    }

    fun addItemView(tag: String, title: String, num: String?) {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_user_tab, this, false)
        itemView.tag = tag
        itemView.findViewById<TextView>(R.id.tv_item_name).text = title
        itemView.findViewById<TextView>(R.id.tv_item_num).text = num
        // The index is looked up on tap, so it stays right after tabs are cleared and added again.
        itemView.setOnClickListener {
            listener?.onSelected(indexOfChild(it))
        }
        addView(itemView)
    }

    /**
     * Only restyles the tabs; the listener is called by taps alone.
     */
    fun select(index: Int) {
        for (i in 0 until childCount) {
            val itemView = getChildAt(i)
            val color = if (i == index) Color.parseColor("#333333") else Color.parseColor("#888888")
            itemView.findViewById<TextView>(R.id.tv_item_name).setTextColor(color)
            itemView.findViewById<TextView>(R.id.tv_item_num).setTextColor(color)
            itemView.findViewById<View>(R.id.view_item_indicator).visibility = if (i == index) View.VISIBLE else View.INVISIBLE
        }
    }

    fun setTabSelectListener(listener: TabSelectListener) {
        this.listener = listener
    }

    interface TabSelectListener {
        fun onSelected(index: Int)
    }
}
