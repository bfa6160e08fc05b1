/*
 * Music panel of the user space. init() attaches a vertical list with a MusicAdapter and
 * immediately loads page one. load() requests pages of the user's music from the remote
 * repository, replacing rows on refresh and appending them otherwise. Choosing a track goes
 * through doMusic, which opens the shooting screen with a local copy of the music. If BgmManager
 * has no copy, it downloads one first and shows progress in the loading view.
 */
package com.pelvavo.ishow.ui.user.collect.music;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.repository.download.BgmManager;
import com.pelvavo.ishow.repository.manager.RemoteRepository;
import com.pelvavo.ishow.repository.network.request.BaseUserRequest;
import com.pelvavo.ishow.repository.network.response.MusicBean;
import com.pelvavo.ishow.repository.network.response.UserMusicResponse;
import com.pelvavo.ishow.ui.shot.ShotActivity;
import com.pelvavo.ishow.ui.user.base.UserBaseView;

public class MusicView extends UserBaseView {
    private MusicAdapter adapter;

    public MusicView(Context context) {
        super(context);
    }

    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        // super.init() must run first so that recyclerView and swipeLayout are found before they
        // are used here and in refresh().
        super.init();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MusicAdapter(this);
        recyclerView.setAdapter(adapter);
        refresh();
    }

    @Override
    protected void load(boolean refresh) {
        BaseUserRequest request = new BaseUserRequest(userIdCode);
        if (refresh) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        request.setPageNo("" + pageNo);
        RemoteRepository.getInstance().userMusic(request, new RemoteRepository.RequestListener<UserMusicResponse>() {
            @Override
            public void onSuccess(UserMusicResponse response) {
                swipeLayout.setRefreshing(false);
                // Storing hasMore from each reply decides whether later loadMore calls reach the
                // server.
                hasMore = response.getData().isHasMore();
                sendEventTotal(response.getData().getTotal(), TYPE_COLLECT_MUSIC);
                if (refresh) {
                    adapter.setList(response.getData().getList());
                } else {
                    adapter.add(response.getData().getList());
                }
            }

            @Override
            public void onFailure(int code, String error) {
                swipeLayout.setRefreshing(false);
                // A failed next page steps back, for example from 3 to 2, so the next loadMore
                // asks for page 3 again.
                if (!refresh) {
                    pageNo--;
                }
                toast("加载失败");
            }
        });
    }

    /**
     * The progress is reset to 0 and the track title shown before the cache check, so no earlier
     * progress is displayed.
     */
    public void doMusic(MusicBean bean) {
        loadingView.setProgress(0f);
        loadingView.setInfo(bean.getTitle());
        loadingView.setVisibility(VISIBLE);
        String localPath = BgmManager.getInstance().fetchLocalPath(bean.getMusicIdCode());
        // A stored local copy skips the download and goes straight to the shooting screen with its
        // path set on the bean.
        if (localPath != null) {
            loadingView.setVisibility(GONE);
            bean.setLocalPath(localPath);
            ShotActivity.Companion.show(getContext(), bean);
        } else {
            loadingView.setVisibility(VISIBLE);
            BgmManager.getInstance().download(bean.getPlayUrl(), bean.getMusicIdCode(), new BgmManager.BgmDownloadListener() {
                @Override
                public void onBgmDownloadSuccess(String localPath) {
                    // Reported on the download thread: the view is changed on the UI thread.
                    loadingView.post(() -> loadingView.setVisibility(GONE));
                    // The shooting screen reads the downloaded file through the bean's local path,
                    // so the path is set before launching.
                    bean.setLocalPath(localPath);
                    ShotActivity.Companion.show(getContext(), bean);
                }

                @Override
                public void onDownloadFail(String error) {
                    // The failure message is posted along with hiding the indicator, so both run
                    // on the UI thread.
                    loadingView.post(() -> {
                        loadingView.setVisibility(GONE);
                        toast("下载失败");
                    });
                }

                @Override
                public void onDownloadProgress(float progress) {
                    // Each progress value is posted separately to the loading view so the update
                    // runs on the UI thread.
                    loadingView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setProgress(progress);
                        }
                    });
                }
            });
        }
    }
}
