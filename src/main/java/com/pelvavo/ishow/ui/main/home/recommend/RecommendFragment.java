/*
 * Hosts the recommend feed in a vertical ViewPager backed by RecommendAdapter, with
 * swipe-to-refresh and a retry panel when loading fails. The presenter is built in newInstance, or
 * in onStart if absent, starts a refresh on every onStart and reports back through onSuccess and
 * onError. Playback state lives in the player and video-view fields. Lifecycle callbacks,
 * bottom-tab events from EventBus and the user-visible hint resume, pause, start or stop that
 * player. onPlayEvent rotates landscape video, hides the cover and play button once playing, and
 * shows error toasts.
 */
package com.pelvavo.ishow.ui.main.home.recommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.bean.play.PlayerInfo;
import com.pelvavo.ishow.ui.base.BaseFragment;
import com.pelvavo.ishow.ui.main.BottomTabEvent;
import com.pelvavo.ishow.util.ToastHelper;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 首页-->推荐模块
 */
@Deprecated
public class RecommendFragment extends BaseFragment implements RecommendContract.RecommendView,
        ITXVodPlayListener {
    private static final String TAG = "RecommendFragment";

    @BindView(R.id.view_pager_recommend)
    VerticalViewPager viewPagerRecommend;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.iv_loading)
    ImageView ivLoading;
    @BindView(R.id.iv_no_network)
    ImageView ivNoNetwork;
    @BindView(R.id.tv_retry)
    TextView tvRetry;
    @BindView(R.id.layout_no_network)
    ConstraintLayout layoutNoNetwork;

    Unbinder unbinder;

    private RecommendContract.RecommendPresenter presenter;
    /**
     * Created together with the fragment, so getAdapter already returns it when the presenter's
     * constructor runs.
     */
    private RecommendAdapter pagerAdapter = new RecommendAdapter();
    private ImageView mIvCover; // 封面图
    private TXCloudVideoView mTXCloudVideoView;
    private TXVodPlayer txVodPlayer;
    private View btnPlay;
    private PlayerInfo playerInfo;
    /**
     * Last bottom tab index received from EventBus; playback resumes only while this is 0.
     */
    private int currentBottomIndex = 0;
    private int currentPosition;

    public static RecommendFragment newInstance() {
        RecommendFragment fragment = new RecommendFragment();
        // The presenter's constructor calls setPresenter on the fragment, so the instance needs no
        // further assignment.
        new RecommendContract.RecommendPresenter(fragment);
        return fragment;
    }

    @Override
    public RecommendAdapter getAdapter() {
        return pagerAdapter;
    }

    @Override
    public void setPresenter(RecommendContract.RecommendPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public RecommendContract.RecommendPresenter getPresenter() {
        return presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_frag_recommend, container, false);
        // Keeps the Unbinder so onDestroyView can clear the bound views.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped in onSuccess or onError once the fetch returns.
                presenter.refresh();
            }
        });

        // Keeps two pages on each side of the current one alive; pages beyond that go through the
        // adapter's destroyItem.
        viewPagerRecommend.setOffscreenPageLimit(2);
        viewPagerRecommend.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPagerRecommend.setPageTransformer(false, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(@NonNull View page, float position) {
            }
        });

        viewPagerRecommend.setAdapter(pagerAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Covers an instance not created through newInstance; the constructor assigns presenter
        // through setPresenter before start is called.
        if (presenter == null) {
            new RecommendContract.RecommendPresenter(this);
        }
        presenter.start();
        // Registration here pairs with unregister in onStop, so tab events arrive only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Playback resumes only if the last bottom tab event selected index 0.
        if (currentBottomIndex == 0) {
            resumePlay();
        }
    }

    @Override
    public void onPause() {
        pausePlay();
        super.onPause();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // Each onStop stops the repository fetch, matching the refresh that onStart began.
        presenter.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The video view and the player are released only here; the player also clears its last
        // frame.
        if (mTXCloudVideoView != null) {
            mTXCloudVideoView.onDestroy();
            mTXCloudVideoView = null;
        }
        if (txVodPlayer != null) {
            txVodPlayer.stopPlay(true); // true 代表清除最后一帧画面
        }
        txVodPlayer = null;
        super.onDestroy();
    }

    @Override
    public void onSuccess() {
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onError() {
        swipeLayout.setRefreshing(false);
        ToastHelper.toast("Error fetching video list!");
        // The retry panel stays visible until tv_retry is clicked.
        showRetry(true);
    }

    public void showRetry(boolean show) {
        layoutNoNetwork.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        // Non-negative event codes not tested here are ignored.
        if (event == 2009) {
            // 分辨率变化：横屏视频旋转渲染
            if (param.getInt("EVT_PARAM1") > param.getInt("EVT_PARAM2")) {
                player.setRenderRotation(270);
            } else {
                player.setRenderRotation(0);
            }
        } else if (event == 2006) {
            if (txVodPlayer != null) {
                txVodPlayer.resume();
            }
        } else if (event == 2003) {
            // The PlayerInfo is marked begun for any player, but the cover and play button are
            // hidden only for the current one.
            PlayerInfo playerInfo = pagerAdapter.findPlayerInfo(player);

            if (playerInfo != null) {
                playerInfo.isBegin = true;
            }

            if (txVodPlayer == player) {
                mIvCover.setVisibility(View.GONE);
                btnPlay.setVisibility(View.GONE);
            }
        } else if (event == 2013) {
            if (txVodPlayer == player) {
                txVodPlayer.resume();
            }
        } else if (event == 2004) {
            PlayerInfo playerInfo = pagerAdapter.findPlayerInfo(player);

            // Hides the overlay only for a player already marked begun by the 2003 branch.
            if (playerInfo != null && playerInfo.isBegin) {
                mIvCover.setVisibility(View.GONE);
                btnPlay.setVisibility(View.GONE);
            }
        } else if (event < 0) {
            // player 播放异常处理
            if (txVodPlayer == player) {
                // Known codes get a description and other codes keep desc null; players other than
                // the current one show only the code.
                String desc = null;

                switch (event) {
                    case -2306:
                        desc = "获取点播文件信息失败";
                        break;
                    case -2305:
                        desc = "HLS解密key获取失败";
                        break;
                    case -2304:
                        desc = "h265解码失败";
                        break;
                    case -2303:
                        desc = "文件不存在";
                        break;
                    case -2302:
                        desc = "获取加速拉流地址失败";
                        break;
                    default:
                        break;
                }

                ToastHelper.toast("event:" + event + ", " + desc);
            } else {
                ToastHelper.toast("event:" + event);
            }
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {
    }

    public void resumePlay() {
        if (mTXCloudVideoView != null) {
            mTXCloudVideoView.onResume();
        }

        if (txVodPlayer != null) {
            txVodPlayer.resume();
        }
    }

    public void pausePlay() {
        if (mTXCloudVideoView != null) {
            mTXCloudVideoView.onPause();
        }

        if (txVodPlayer != null) {
            txVodPlayer.pause();
        }
    }

    @Subscribe
    public void onBottomTabEvent(BottomTabEvent event) {
        currentBottomIndex = event.getIndex();

        // The index is stored so that a later onResume follows the same rule.
        if (currentBottomIndex == 0) {
            resumePlay();
        } else {
            pausePlay();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Without a player nothing happens; with one, becoming visible restarts from the stored
        // playUrl and hiding stops it with the last frame cleared.
        if (txVodPlayer != null) {
            if (isVisibleToUser) {
                txVodPlayer.startPlay(playerInfo.playUrl);
            } else {
                txVodPlayer.stopPlay(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields after the superclass has torn down the view.
        unbinder.unbind();
    }

    @OnClick(R.id.tv_retry)
    public void onViewClicked() {
        // The panel is hidden before reloading; a second failure shows it again through onError.
        showRetry(false);
        presenter.reloadWhileError();
    }
}
