/*
 * Binds a DirectorFragment's directors list and swipe-refresh layout from its inflated view by id.
 * unbind clears both fields once; no click listeners are attached.
 */
package com.pelvavo.ishow.ui.main.discover.director;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvavo.ishow.R;

public class DirectorFragment_ViewBinding implements Unbinder {
    private DirectorFragment target;

    public DirectorFragment_ViewBinding(DirectorFragment target, View source) {
        this.target = target;

        target.rvDirectors = Utils.findRequiredViewAsType(source, R.id.rv_directors, "field 'rvDirectors'", RecyclerView.class);
        target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        DirectorFragment target = this.target;
        // Calling unbind a second time throws, since target is nulled by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvDirectors = null;
        target.swipeLayout = null;
    }
}
