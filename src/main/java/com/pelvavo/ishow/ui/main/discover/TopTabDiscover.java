/*
 * A tab strip view that inflates its layout into itself and, when initTabs is called, adds one
 * item per title to the inner LinearLayout. Clicking an item records its index and hands it to the
 * listener without restyling anything. Highlighting changes only through select, which the host
 * calls when its page changes. The selected index is kept in a static field, so it is shared by
 * every instance.
 */
package com.pelvavo.ishow.ui.main.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.util.DisplayUtils;

import java.util.List;

public class TopTabDiscover extends LinearLayout {
    public static final int TAB_ACTIVITY = 0;//活动
    public static final int TAB_RANK = 1;//排行
    public static final int TAB_DIRECTOR_AREA = 2;//导演区
    /**
     * Static, so it holds the last value written by any instance's click or select.
     */
    private static int currentTabIndex;//当前tab
    private LinearLayout llTab;
    /**
     * Stays 3 until initTabs replaces it with the actual number of items.
     */
    private int count = 3; //tab的个数

    public static int getCurrentTabIndex() {
        return currentTabIndex;
    }

    public TopTabDiscover(Context context) {
        super(context);
        init();
    }

    public TopTabDiscover(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopTabDiscover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.new_widget_top_tab,
                this,
                true);
        llTab = v.findViewById(R.id.ll_top_tab);
    }

    public void initTabs(List<String> titles, int selectedIndex, int pageAdapterFragmentCount, final TabClickListener listener) {
        for (int i = 0; i < titles.size(); i++) {
            // Inflated without a parent, so the item has no layout params until addView gives it
            // llTab's default LinearLayout params. The margin step below relies on that order.
            final View item = LayoutInflater.from(getContext())
                    .inflate(R.layout.new_widget_top_tab_item,
                            null, false);
            llTab.addView(item, i);

            //除了最后一个,其他的item的右侧都添加间距
            if (i != titles.size() - 1) {
                LayoutParams lp = (LayoutParams) item.getLayoutParams();
                // Adds a 30dp gap after every item except the last.
                lp.rightMargin = DisplayUtils.INSTANCE.dp2px(getContext(), 30F);
                item.setLayoutParams(lp);
            }

            //设置标题
            final TextView txt = item.findViewById(R.id.txt_top_tab_text);
            txt.setText(titles.get(i));

            if (i == selectedIndex) {
                txt.setTextAppearance(getContext(), R.style.TabTopTextStyle_Selected);
                //底部下划线的处理
                item.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
            }

            // The tag stores the item's position, so the click handler reads the index from the
            // view.
            item.setTag(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //处理切换tab的逻辑
                    int tabIndex = (int) item.getTag();
                    currentTabIndex = tabIndex;
                    //关键在于 最底部的线的显示隐藏，内部viewpager的切换。
                    //交给监听者处理
                    listener.onClick(tabIndex);
                }
            });
        }
        // Counts every child of llTab, including any items added by an earlier call.
        count = llTab.getChildCount();
    }

    public int getCount() {
        return count;
    }

    /**
     * An index outside 0 to childCount minus 1 matches no item, so every tab is left unselected.
     */
    public void select(int index) {
        currentTabIndex = index;
        setStyle(index);
    }

    private void setStyle(int index) {
        for (int i = 0; i < llTab.getChildCount(); i++) {
            final TextView txt = (TextView) llTab.getChildAt(i).findViewById(R.id.txt_top_tab_text);
            View bottomLine = llTab.getChildAt(i).findViewById(R.id.bottom_line);
            if (index == i) {
                txt.setTextAppearance(getContext(), R.style.TabTopTextStyle_Selected);
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                txt.setTextAppearance(getContext(), R.style.TabTopTextStyle);
                // INVISIBLE rather than GONE keeps the line's space, so items keep the same height
                // whether selected or not.
                bottomLine.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Callback for a tab tap, receiving the zero-based index read from the item's tag.
     */
    public interface TabClickListener {
        /**
         * 切换tab的点击事件
         *
         * @param tabIndex 第几个tab
         */
        void onClick(int tabIndex);
    }
}
