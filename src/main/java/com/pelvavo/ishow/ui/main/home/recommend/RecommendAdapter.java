/*
 * Vertical pager adapter for the recommend feed. The presenter pushes video lists in through
 * setList, which replaces, or addList, which appends, and the page count follows the list size.
 * Each page is a freshly inflated PlayView added to the container. Destroying a page stops and
 * drops every PlayerInfo recorded for that position, and the lookup methods map a position or a
 * player back to its PlayerInfo.
 */
package com.pelvavo.ishow.ui.main.home.recommend;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.bean.play.PlayerInfo;
import com.pelvavo.ishow.repository.network.response.VideoBean;
import com.pelvavo.ishow.ui.play.PlayView;
import com.tencent.rtmp.TXVodPlayer;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class RecommendAdapter extends PagerAdapter {
    private static final String TAG = "RecommendAdapter";

    private RecommendContract.RecommendPresenter presenter;
    private List<VideoBean> videoList;
    /**
     * Per-page player records; several may share a position, which is why destroyPlayerInfo loops.
     */
    private List<PlayerInfo> playerInfoList = new ArrayList<>();

    public void setPresenter(RecommendContract.RecommendPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 设置视频列表，空列表时忽略
     */
    public void setList(List<VideoBean> list) {
        if (list != null && list.size() != 0) {
            Log.d(TAG, "setList: size=" + list.size());
            // The caller's list object is kept as it is, so a later addList appends into that same
            // list.
            this.videoList = list;
            notifyDataSetChanged();
        } else {
            Log.e(TAG, "setList: list null!");
        }
    }

    /**
     * 追加视频列表
     */
    public void addList(List<VideoBean> list) {
        if (list != null && list.size() != 0) {
            Log.d(TAG, "addList: size=" + list.size());
            // With no list yet the incoming one is adopted; otherwise it is appended, e.g. 10
            // existing plus 5 new gives getCount 15.
            if (this.videoList == null) {
                this.videoList = list;
            } else {
                videoList.addAll(list);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * 获取当前页卡的数量
     */
    @Override
    public int getCount() {
        Log.d(TAG, "getCount: list null?" + (videoList == null));
        int count = videoList == null ? 0 : videoList.size();
        Log.d(TAG, "getCount: " + count);
        return count;
    }

    /**
     * 判断是否由对象生成界面
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are matched by identity, since instantiateItem returns the view itself as the key.
        return view == o;
    }

    /**
     * 创建position位置的界面
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PlayView view = (PlayView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.new_item_videos, container, false);
        container.addView(view);
        return view;
    }

    private void loadMore() {
        presenter.loadMore();
    }

    /**
     * 销毁position位置的界面
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Players are stopped before the view leaves the container.
        destroyPlayerInfo(position);
        container.removeView((View) object);
    }

    private void destroyPlayerInfo(int pos) {
        // Repeats the position lookup until none matches, stopping and removing each PlayerInfo
        // with that position.
        while (true) {
            PlayerInfo playerInfo = findPlayerInfo(pos);
            if (playerInfo == null) {
                break;
            }
            playerInfo.txVodPlayer.stopPlay(true); // true 代表清除最后一帧画面
            playerInfoList.remove(playerInfo);
        }
    }

    public PlayerInfo findPlayerInfo(int pos) {
        // Linear scan that returns the first match or null; the player overload compares by
        // reference.
        for (int i = 0; i < playerInfoList.size(); i++) {
            PlayerInfo playerInfo = playerInfoList.get(i);
            if (playerInfo.pos == pos) {
                return playerInfo;
            }
        }
        return null;
    }

    public PlayerInfo findPlayerInfo(TXVodPlayer player) {
        for (int i = 0; i < playerInfoList.size(); i++) {
            PlayerInfo playerInfo = playerInfoList.get(i);
            if (playerInfo.txVodPlayer == player) {
                return playerInfo;
            }
        }
        return null;
    }
}
