/*
 * Shows the feed of posts from followed users, with a horizontal strip of active users above it.
 * Both lists are driven through a FollowContract presenter that calls back into the view methods
 * here. EventBus registration and ButterKnife binding in onCreateView are paired with their
 * release in onDestroyView, so bottom-tab and comment events arrive only while a view exists. When
 * the feed stops scrolling, the more visible of its first two children is chosen and playback
 * moves to it through the feeds adapter. Lifecycle and visibility changes report page start and
 * end to analytics.
 */
package com.pelvavo.ishow.ui.main.discover.follow;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil;
import com.pelvavo.ishow.ui.base.BaseFragment;
import com.pelvavo.ishow.ui.comment.CommentEvent;
import com.pelvavo.ishow.ui.main.BottomTabEvent;
import com.pelvavo.ishow.util.DisplayUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FollowFragment extends BaseFragment implements FollowContract.FollowView {

    private static final String TAG = "FollowFragment";

    @BindView(R.id.rv_feeds_followed)
    RecyclerView rvFeeds;
    @BindView(R.id.rv_active_users)
    RecyclerView rvUsers;
    @BindView(R.id.lottie_follow)
    LottieAnimationView lottieView;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    @BindView(R.id.swip_feeds)
    SwipeRefreshLayout swipeRefreshLayout;

    private ActiveUsersAdapter usersAdapter;
    private FeedsFollowedAdapter feedsAdapter;
    private FollowContract.FollowPresenter presenter;

    private int currentBottomIndex = 0;

    /**
     * This method does not keep the presenter it builds; onViewCreated creates another one if
     * presenter is still null when the view is set up.
     */
    public static FollowFragment newInstance() {
        FollowFragment fragment = new FollowFragment();
        new FollowContract.FollowPresenter(fragment);
        return fragment;
    }

    @Override
    public ActiveUsersAdapter getUsersAdapter() {
        return usersAdapter;
    }

    @Override
    public FeedsFollowedAdapter getFeedsAdapter() {
        return feedsAdapter;
    }

    @Override
    public FollowContract.FollowPresenter getPresenter() {
        return presenter;
    }

    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registers once per view creation and unregisters in onDestroyView, so the two stay
        // balanced when the view is recreated.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.new_frag_follow, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        // 为了沉浸
        int top = DisplayUtils.INSTANCE.getStatusBarHeightPx(getContext()) +
                DisplayUtils.INSTANCE.dp2px(getContext(), 58);
        // Pads the whole view by the status bar height plus 58dp, e.g. 63 px + 174 px at 3x
        // density gives 237 px, so content starts below that band.
        view.setPadding(0, top, 0, 0);
        // 加上padding的距离
        int start = swipeRefreshLayout.getProgressViewStartOffset() + top;
        int end = top + swipeRefreshLayout.getProgressViewEndOffset();
        // Both spinner offsets move down by the same padding, so the refresh indicator appears
        // below the padded top instead of hidden behind it.
        swipeRefreshLayout.setProgressViewOffset(false, start, end);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // presenter is assigned later in this method, but before any pull can fire this
                // listener.
                presenter.refresh();
            }
        });

        // The users strip scrolls sideways and the feed below scrolls vertically.
        final LinearLayoutManager llmUser = new LinearLayoutManager(getContext());
        llmUser.setOrientation(RecyclerView.HORIZONTAL);
        rvUsers.setLayoutManager(llmUser);
        usersAdapter = new ActiveUsersAdapter(this);
        rvUsers.setAdapter(usersAdapter);

        final LinearLayoutManager llmFeeds = new LinearLayoutManager(getContext());
        llmFeeds.setOrientation(RecyclerView.VERTICAL);
        rvFeeds.setLayoutManager(llmFeeds);
        feedsAdapter = new FeedsFollowedAdapter(this);
        rvFeeds.setAdapter(feedsAdapter);

        rvFeeds.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Runs only when scrolling settles and looks at no more than the first two
                // attached children. visibleCount stays -1 until onScrolled first runs, so before
                // that the loop is skipped and maxIndex stays 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 找到可见的第一个或最后一个的有效高度最高的一个View， 调用播放该View的方法
                    int maxIndex = 0;
                    float percentMax = 0;

                    for (int i = 0; i < visibleCount && i < 2; i++) {
                        View childAt = llmFeeds.getChildAt(i);
                        if (childAt == null) {
                            continue;
                        }
                        // Expects each feed item view to carry its adapter position as an Integer
                        // tag; a null tag would throw on unboxing.
                        int itemIndex = (int)childAt.getTag();
                        Rect rect = new Rect();
                        childAt.getLocalVisibleRect(rect);
                        // Gives the visible share of the child. For example, 120 of 400 px visible
                        // gives 0.3 and a fully shown 300 px child gives 1.0, so the second
                        // child's position wins.
                        float percent = (float)(rect.bottom - rect.top) / childAt.getHeight();
                        if (percent > percentMax){
                            percentMax = percent;
                            maxIndex = itemIndex;
                        }
                    }

                    // Playback switches only when the winner changed. playItemIndex starts at -1,
                    // so the first settle calls stopPlay(-1) and then startPlay.
                    if (playItemIndex != maxIndex) {
                        feedsAdapter.stopPlay(playItemIndex);
                        feedsAdapter.startPlay(maxIndex);
                        playItemIndex = maxIndex;
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int first = llmFeeds.findFirstVisibleItemPosition();
                int last = llmFeeds.findLastVisibleItemPosition();
                // Counts the item positions now on screen, e.g. first 4 and last 6 gives 3; only
                // the idle-state loop above reads it.
                visibleCount = last - first + 1;
            }
        });

        // Falls back to a presenter built now when setPresenter assigned none.
        if (presenter == null) {
            presenter = new FollowContract.FollowPresenter(this);
        }

        presenter.start();
    }

    /**
     * Stays -1 until the first onScrolled call.
     */
    private int visibleCount = -1;
    /**
     * Holds the adapter position now playing, or -1 before anything was started.
     */
    private int playItemIndex = -1;
    private boolean firstTime = true;
    boolean visibleToUser = false;

    private boolean isShown() {
        return true;
    }

    @Override
    public void onResume() {
        // Resumes playback and reports page start; onPause mirrors this with pause and page end.
        super.onResume();

        if (isShown()) {
            resumePlay();
            onPageStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isShown()) {
            pausePlay();
            onPageEnd();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters first, so no event handler runs against views that unbind is about to null.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();

        if (feedsAdapter != null) {
            feedsAdapter.destroy();
        }
    }

    private void pausePlay() {
        if (feedsAdapter != null) {
            feedsAdapter.pausePlay();
        }
    }

    private void resumePlay() {
    }

    private void playOrPause() {
        if (feedsAdapter == null) {
            return;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Ignores repeated hints with the same value, so page start and end calls stay paired.
        if (visibleToUser == isVisibleToUser) {
            return;
        }

        visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            onPageStart();
        } else {
            onPageEnd();
        }

        if (feedsAdapter != null) {
            if (isShown()) {
                feedsAdapter.resumePlay();
            } else {
                feedsAdapter.pausePlay();
            }
        }
    }

    private void onPageStart() {
        AnalyticsUtil.onPageStart(AnalyticsUtil.PAGE_ACTIVITY_SHOW);
    }

    private void onPageEnd() {
        AnalyticsUtil.onPageEnd(AnalyticsUtil.PAGE_ACTIVITY_SHOW);
    }

    /**
     * Records the new bottom-tab index and reports page start or end only when isShown differs
     * between its value before and after the update.
     */
    @Subscribe
    public void onBottomTabEvent(BottomTabEvent event) {
        boolean preIsShown = isShown();
        currentBottomIndex = event.getIndex();
        boolean isShown = isShown();

        if (preIsShown == isShown) {
            return;
        }

        if (isShown) {
            onPageStart();
        } else {
            onPageEnd();
        }

        playOrPause();
    }

    @Subscribe
    public void onCommentEvent(CommentEvent event) {
        // Relies on feedsAdapter, which is assigned in onViewCreated.
        feedsAdapter.onCommentEvent(event);
    }

    @Override
    public void showRefreshing(boolean show) {
        // swipeRefreshLayout is null after unbind, so presenter callbacks that arrive after
        // onDestroyView are dropped.
        if (swipeRefreshLayout == null) {
            return;
        }
        swipeRefreshLayout.setRefreshing(show);
    }

    @Override
    public void showGuideAnimation(boolean show) {
        // Has no null check, so it must only be called while the view is bound.
        lottieView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNoData() {
        if (tvNoData == null) {
            return;
        }
        tvNoData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess() {
        if (tvNoData == null) {
            return;
        }
        tvNoData.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(FollowContract.FollowPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Tapping the no-data text hides it, shows the spinner at once and asks the presenter for a
     * fresh load, the same path as a pull-to-refresh.
     */
    @OnClick(R.id.tv_no_data)
    public void onViewClicked() {
        tvNoData.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        presenter.refresh();
    }

    public void playFirstItemAuto() {
    }
}
