/*
 * Abstract list panel for a user's space. It inflates a layout with a swipe-to-refresh list, a
 * loading indicator and an empty-state view, and leaves fetching to subclasses through
 * load(refresh). Callers must call init() after construction to look up those child views and wire
 * pull-to-refresh and the empty-state tap to load(true); refresh() and loadMore() depend on those
 * lookups. Paging state is shared with subclasses: they reset or advance pageNo inside load and
 * set hasMore from each response, and loadMore fetches only while hasMore is true.
 */
package com.pelvavo.ishow.ui.user.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ui.widget.LoadingView;
import com.pelvavo.ishow.util.ToastHelper;

public abstract class UserBaseView extends RelativeLayout {
    public final static int TYPE_COLLECT_MUSIC = 1, TYPE_COLLECT_NEWS = 2, TYPE_COLLECT_VIDEO = 3, TYPE_WORK = 4, TYPE_LIKE = 5;

    protected LoadingView loadingView;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeLayout;
    protected View viewNoVideos;

    /**
     * pageNo starts at 1 and is moved only by subclasses in load; type is recorded by setType.
     */
    protected int pageNo = 1, type;
    protected boolean hasMore;
    protected String userIdCode, pathInService;
    protected OnDataGotListener onDataGotListener;

    public UserBaseView(Context context) {
        super(context);
        inflate(context, getLayout(), this);
    }

    public UserBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, getLayout(), this);
    }

    public UserBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getUserIdCode() {
        return userIdCode;
    }

    public int getPageNo() {
        return pageNo;
    }

    public String getPathInService() {
        return pathInService;
    }

    /**
     * Maps the type to a server path; a type with no assignment here leaves pathInService as it
     * was, possibly null.
     */
    public void setType(int type) {
        this.type = type;
        switch (this.type) {
            case TYPE_WORK:
                pathInService = "user_space/get_user_video_list";
                break;
            case TYPE_COLLECT_VIDEO:
                pathInService = "user_space/get_user_collect_video_list";
                break;
            case TYPE_COLLECT_NEWS:
                break;
            case TYPE_LIKE:
                pathInService = "user_space/get_user_like_video_list";
                break;
        }
    }

    public void setUserIdCode(String userIdCode) {
        this.userIdCode = userIdCode;
    }

    /**
     * Turns the spinner on before loading, since subclass success and failure callbacks are what
     * turn it off; swipeLayout is null until init() runs.
     */
    public final void refresh() {
        swipeLayout.setRefreshing(true);
        load(true);
    }

    public void init() {
        swipeLayout = findViewById(R.id.layout_refresh);
        swipeLayout.setOnRefreshListener(() -> {
            load(true);
        });
        recyclerView = findViewById(R.id.recycler_view);
        loadingView = findViewById(R.id.loading_view);
        viewNoVideos = findViewById(R.id.view_no_video);
        // Tapping the empty-state view hides it and reloads from page one with the spinner
        // showing.
        viewNoVideos.setOnClickListener(view -> {
            viewNoVideos.setVisibility(GONE);
            swipeLayout.setRefreshing(true);
            load(true);
        });
    }

    protected abstract void load(boolean refresh);

    /**
     * hasMore starts false and is set only from a response, so no extra page is requested before
     * the first successful load.
     */
    public final void loadMore() {
        if (hasMore) {
            load(false);
        }
    }

    protected void toast(String msg) {
        ToastHelper.toast(msg);
    }

    protected void sendEventTotal(int total, int type) {
    }

    public void setOnDataGotListener(OnDataGotListener onDataGotListener) {
        this.onDataGotListener = onDataGotListener;
    }

    /**
     * Called from the constructors, before any subclass field initialisers run, so an override
     * must not depend on subclass fields.
     */
    protected int getLayout() {
        return R.layout.view_user_base;
    }

    public interface OnDataGotListener {
        void onGot(int total);
    }
}
