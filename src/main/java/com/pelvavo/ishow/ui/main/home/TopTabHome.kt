/*
 * A horizontal header that inflates widget_top_tab_home and fills top_tab_container with one bold
 * white label per RecommendTabBean, with "|" separators between labels. The selected label is
 * drawn at 18dp and the others at 14dp. Both a click and select() update the shared companion
 * topTabType. Only a click posts a TopTabHomeEvent and calls the listener with the bean's tab
 * type. viewList holds only the labels, not the separators, so its indices line up with the bean
 * list.
 */
package com.pelvavo.ishow.ui.main.home

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.videos.RecommendTabResponse.RecommendTabBean
import com.pelvavo.ishow.util.DisplayUtils

import kotlinx.android.synthetic.main.widget_top_tab_home.view.*

import org.greenrobot.eventbus.EventBus

class TopTabHome : LinearLayout {

    companion object {
        /**
         * Volatile makes the latest write visible to readers on any thread. Only this class can
         * change the value, and it starts as the recommend type.
         */
        @Volatile
        var topTabType = TOP_TAB_RECOMMEND
            private set
    }

    private var viewList: ArrayList<TextView> = arrayListOf()
    /**
     * Assigned only by setTab.
     */
    private lateinit var beanList: ArrayList<RecommendTabBean>

    private var listener: TabClickListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.widget_top_tab_home, this, true)
    }

    fun setTabClickListener(listener: TabClickListener) {
        this.listener = listener
    }


    /**
     * Neither the container nor viewList is cleared here, so a second call appends a further set
     * of labels.
     */
    fun setTab(list: ArrayList<RecommendTabBean>) {
        beanList = list
        for ((index, bean) in beanList.withIndex()) {
            // Separators go only between labels, so three beans give: label | label | label.
            if (index > 0) {
                val split = TextView(context)
                split.text = "|"
                split.setTextColor(Color.WHITE)
                split.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                top_tab_container.addView(split)
            }
            val textView = TextView(context)
            // The tab type is stored on the view so that setStyle can read it back.
            textView.tag = bean.tabType
            textView.text = bean.tabName
            textView.setTextColor(Color.WHITE)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            DisplayUtils.dp2px(context, 6f).also {
                textView.setPadding(it, it, it, it)
            }
            val params =
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            textView.layoutParams = params
            // A click first shrinks every label to 14dp and then enlarges this one. The typeface
            // is left unchanged because every label is already bold.
            textView.setOnClickListener {
                for (view in viewList) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                // A bean without a type still updates the shared value and posts an event using
                // the recommend type, but the listener is skipped.
                topTabType = bean.tabType ?: TOP_TAB_RECOMMEND
                EventBus.getDefault().post(
                    TopTabHomeEvent(
                        topTabType
                    )
                )
                bean.tabType?.let {
                    listener?.onClick(it)
                }
            }
            top_tab_container.addView(textView)
            viewList.add(textView)
        }
    }

    /**
     * The index is a position in viewList. An out-of-range index leaves every label at 14dp and
     * topTabType unchanged.
     */
    fun select(index: Int) {
        setStyle(index)
    }

    private fun setStyle(selected: Int) {
        for (index in 0 until viewList.size) {
            val view = viewList[index]
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (selected == index) 18f else 14f)
            view.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            if (selected == index) {
                // A label whose tag is null falls back to the recommend type.
                topTabType = (view.tag as Int?) ?: TOP_TAB_RECOMMEND
            }
        }
    }

    interface TabClickListener {
        fun onClick(tabIndex: Int)
    }
}
