/*
 * Tab strip whose direct children act as tabs. After inflation, each child is tagged with its
 * index, and a click reports that index to the listener. select(index) shows the second child of
 * the chosen tab and hides it in every other tab. A click only reports the index; the caller
 * decides whether to call select.
 */
package com.pelvavo.ishow.ui.user.collect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvavo.ishow.R;

public class CollectTab extends ConstraintLayout implements View.OnClickListener {
    private TabSelectListener tabSelectListener;

    public CollectTab(Context context) {
        super(context);
    }

    public CollectTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.new_widget_user_collect_tab, this);
    }

    public CollectTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The tag is the boxed child index, which onClick casts back to int.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTag(i);
            getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int index = (int) view.getTag();
        if (tabSelectListener != null) {
            tabSelectListener.onSelected(index);
        }
    }

    /**
     * Each child must be a LinearLayout with at least two children. INVISIBLE rather than GONE
     * keeps the indicator's space, so tab sizes stay fixed.
     */
    public void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) getChildAt(i);
            if (index == i) {
                linearLayout.getChildAt(1).setVisibility(VISIBLE);
            } else {
                linearLayout.getChildAt(1).setVisibility(INVISIBLE);
            }
        }
    }

    public void setTabSelectListener(TabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    public interface TabSelectListener {
        void onSelected(int index);
    }
}
