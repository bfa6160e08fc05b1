/*
 * Shows the discover screen as a tab strip above a three-page ViewPager, and builds both lazily.
 * init runs only when the view exists and the fragment is visible to the user, reached through
 * onViewCreated or a later setUserVisibleHint call. The hasLazyLoaded flag limits this to once per
 * view. Tab clicks move the pager and page changes restyle the strip, which keeps the two in step.
 */
package com.pelvavo.ishow.ui.main.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ui.base.BaseFragment;
import com.pelvavo.ishow.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends BaseFragment {

    private TopTabDiscover topTabDiscover;
    private ViewPager viewPager;
    private DiscoverPagerAdapter adapter;

    /**
     * Reset in onDestroyView, so a recreated view is initialised again.
     */
    private volatile boolean hasLazyLoaded = false;//是否已经进行了懒加载

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_frag_discover, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Handles the case where the fragment was already visible before its view existed.
        // setUserVisibleHint skipped init then because getView() was still null.
        if (getUserVisibleHint() && !hasLazyLoaded) {
            hasLazyLoaded = true;
            init();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasLazyLoaded = false;
    }

    /**
     * Needs getView() to be non-null, which both callers check before calling it.
     */
    public void init() {
        View view = getView();
        topTabDiscover = view.findViewById(R.id.top_tab_discover);
        int statusBarH = DisplayUtils.INSTANCE.getStatusBarHeightPx(getContext());
        // Top padding equal to the status bar height places the tabs below the status bar.
        topTabDiscover.setPadding(0, statusBarH, 0, 0);
        List<String> titles = new ArrayList<>(3);
        titles.add("关注");
        titles.add("排行榜");
        titles.add("导演区");
        // viewPager is assigned further down, but this listener reads it only on a click, after
        // init has returned. The selected index 0 matches setCurrentItem(0) below.
        topTabDiscover.initTabs(titles, 0, 6, new TopTabDiscover.TabClickListener() {
            @Override
            public void onClick(int tabIndex) {
                viewPager.setCurrentItem(tabIndex);
            }
        });

        // 初始化3个fragment的对象
        adapter = new DiscoverPagerAdapter(getChildFragmentManager());

        viewPager = view.findViewById(R.id.view_pager_frag_discover);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach the tab strip here. This also runs after a tab click, because
                // setCurrentItem to a different page fires onPageSelected.
                topTabDiscover.select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is set before init(), so later visibility changes never run init() a second
        // time for the same view.
        if (isVisibleToUser && !hasLazyLoaded && getView() != null) {
            hasLazyLoaded = true;
            init();
        }
    }

}
