/*
 * Connects FollowFragment's fields to views looked up by id in the inflated layout, and routes
 * taps on the no-data text to onViewClicked through a debouncing listener. unbind reverses this by
 * clearing every field it set and the click listener. It can be called only once per binding.
 */
package com.pelvavo.ishow.ui.main.discover.follow;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvavo.ishow.R;

public class FollowFragment_ViewBinding implements Unbinder {
    private FollowFragment target;

    /**
     * Kept only so unbind can detach the click listener from it.
     */
    private View noDataView;

    @UiThread
    public FollowFragment_ViewBinding(final FollowFragment target, View source) {
        this.target = target;
        target.rvUsers = Utils.findRequiredViewAsType(source, R.id.rv_active_users, "field 'rvUsers'", RecyclerView.class);
        target.rvFeeds = Utils.findRequiredViewAsType(source, R.id.rv_feeds_followed, "field 'rvFeeds'", RecyclerView.class);
        target.lottieView = Utils.findRequiredViewAsType(source, R.id.lottie_follow, "field 'lottieView'", LottieAnimationView.class);
        // One lookup serves both the field and the click method, so the view is found once and
        // then cast to TextView.
        View view = Utils.findRequiredView(source, R.id.tv_no_data, "field 'tvNoData' and method 'onViewClicked'");
        target.tvNoData = Utils.castView(view, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
        noDataView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swip_feeds, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        FollowFragment target = this.target;
        // A second unbind throws, since the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvUsers = null;
        target.rvFeeds = null;
        target.lottieView = null;
        target.tvNoData = null;
        target.swipeRefreshLayout = null;

        noDataView.setOnClickListener(null);
        noDataView = null;
    }
}
