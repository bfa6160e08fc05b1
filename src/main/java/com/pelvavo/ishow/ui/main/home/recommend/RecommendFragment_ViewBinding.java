/*
 * Binds RecommendFragment's pager, swipe layout, loading and no-network images, retry text and
 * no-network panel from the inflated view, and routes debounced retry clicks to onViewClicked().
 * unbind clears those fields once and detaches the retry listener.
 */
package com.pelvavo.ishow.ui.main.home.recommend;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvavo.ishow.R;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class RecommendFragment_ViewBinding implements Unbinder {
    /**
     * Nulled on unbind, which is how a repeated unbind is detected.
     */
    private RecommendFragment target;

    /**
     * Kept so unbind can detach the retry listener after the fragment's field is cleared.
     */
    private View tvRetryView;

    public RecommendFragment_ViewBinding(final RecommendFragment target, View source) {
        this.target = target;

        target.viewPagerRecommend = Utils.findRequiredViewAsType(source, R.id.view_pager_recommend, "field 'viewPagerRecommend'", VerticalViewPager.class);
        target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeRefreshLayout.class);
        target.ivLoading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'ivLoading'", ImageView.class);
        target.ivNoNetwork = Utils.findRequiredViewAsType(source, R.id.iv_no_network, "field 'ivNoNetwork'", ImageView.class);
        // Required lookup: the layout must contain tv_retry, or binding fails with the given field
        // description.
        View view = Utils.findRequiredView(source, R.id.tv_retry, "field 'tvRetry' and method 'onViewClicked'");
        target.tvRetry = Utils.castView(view, R.id.tv_retry, "field 'tvRetry'", TextView.class);
        tvRetryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Calls the no-argument onViewClicked and ignores which view was clicked.
                target.onViewClicked();
            }
        });
        target.layoutNoNetwork = Utils.findRequiredViewAsType(source, R.id.layout_no_network, "field 'layoutNoNetwork'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        RecommendFragment target = this.target;
        // Throws on a second call rather than clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPagerRecommend = null;
        target.swipeLayout = null;
        target.ivLoading = null;
        target.ivNoNetwork = null;
        target.tvRetry = null;
        target.layoutNoNetwork = null;

        // Removing the listener stops further retry clicks from reaching a fragment whose views
        // are gone.
        tvRetryView.setOnClickListener(null);
        tvRetryView = null;
    }
}
