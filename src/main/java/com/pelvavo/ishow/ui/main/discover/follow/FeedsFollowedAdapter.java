/*
 * Binds feed items from followed users into a RecyclerView, with each row showing author, text,
 * like, comment and share controls, plus a video view driven by its own TXVodPlayer. Binding a row
 * stops the player previously stored under that adapter position and creates a fresh one in
 * mapPlayerInfo, so position-based commands (startPlay, stopPlay, stopAllPlay) and player
 * callbacks can reach that row's views. One player at a time is tracked as current in txVodPlayer
 * and txCloudVideoView; startPlay stops every player before setting it, and resumePlay, pausePlay
 * and destroy act on that current pair. Like taps update the bean and row immediately before the
 * like request is sent, and comment events raise counts on matching rows.
 */
package com.pelvavo.ishow.ui.main.discover.follow;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.bean.play.PlayerInfo;
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil;
import com.pelvavo.ishow.repository.manager.LikeHelper;
import com.pelvavo.ishow.repository.network.response.FeedsOfFollowedResponse;
import com.pelvavo.ishow.ui.comment.CommentEvent;
import com.pelvavo.ishow.ui.comment.CommentFragment;
import com.pelvavo.ishow.ui.share.ShareFragment;
import com.pelvavo.ishow.ui.share.ShareUtil;
import com.pelvavo.ishow.util.DisplayUtils;
import com.pelvavo.ishow.util.ImageHelper;
import com.pelvavo.ishow.util.Router;
import com.pelvavo.ishow.util.ToastHelper;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

public class FeedsFollowedAdapter extends RecyclerView.Adapter<FeedsFollowedAdapter.ViewHolder> {
    /**
     * Backing data, null until setList runs; getItemCount then reports 0, while onCommentEvent and
     * onBindViewHolder read it without a null check and so require setList first.
     */
    private List<FeedsOfFollowedResponse.DataBean.FeedsFollowedBean> list;
    private FollowContract.FollowPresenter presenter;
    /**
     * Player most recently started by startPlay; the shared listener compares against it, and
     * resume, pause and destroy act on it. Null before any startPlay and after destroy.
     */
    private TXVodPlayer txVodPlayer;
    /**
     * Video view paired with txVodPlayer, set together in startPlay.
     */
    private TXCloudVideoView txCloudVideoView;
    /**
     * One PlayerInfo per adapter position, keyed by holder.position at bind time; rebinding a
     * position replaces its entry, while a position that is never rebound keeps its entry.
     */
    private ArrayMap<Integer, PlayerInfo> mapPlayerInfo = new ArrayMap<>();
    private FollowFragment fragment;
    /**
     * Video box sizes are computed once on first use and reused for every later row; -1 marks a
     * size not yet computed.
     */
    private int landscapeWidth = -1;
    private int landscapeHeight = -1;
    private int portraitWidth = -1;
    private int portraitHeight = -1;
    /**
     * Progress in whole seconds from the latest progress event of any player, since every player
     * shares vodPlayListener; it is read when a play end is reported and in stopPlay.
     */
    private long currentPlayTime;

    public FeedsFollowedAdapter(FollowFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Must be set before the second-to-last row binds, because onBindViewHolder calls
     * presenter.loadMoreFeeds there.
     */
    public void setPresenter(FollowContract.FollowPresenter followPresenter){
        presenter= followPresenter;
    }

    /**
     * Keeps the given list reference and redraws every row; each rebind passes through
     * initCoverAndVideo, so every bound row gets a new player.
     */
    public void setList(List<FeedsOfFollowedResponse.DataBean.FeedsFollowedBean> list){
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Adds one to the comment count of every row whose object id matches, so duplicate entries
     * each get the increment; a null event or empty id is ignored. Example: a count of 4 becomes 5
     * and that row is rebound, which also recreates its player.
     */
    public void onCommentEvent(CommentEvent event) {
        if (event == null || TextUtils.isEmpty(event.getObjIdCode())) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            FeedsOfFollowedResponse.DataBean.FeedsFollowedBean bean = list.get(i);
            if (event.getObjIdCode().equals(bean.getObjectIdCode())) {
                bean.setCommentNum(bean.getCommentNum() + 1);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_item_feeds_followed, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Set before initCoverAndVideo, which uses it as the player key; the listeners created in
        // createPlayer also capture it.
        holder.position = position;
        holder.itemView.setTag(position);
        final FeedsOfFollowedResponse.DataBean.FeedsFollowedBean bean = list.get(position);

        holder.txtUser.setText(bean.getUserNickname());
        ImageHelper.INSTANCE.bindImage(holder.imgUser, bean.getUserAvatar(), R.drawable.avatar_default);
        holder.imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.INSTANCE.goUser(fragment.getActivity(),bean.getUserIdCode());
                clickAnalytics("portrait", bean.getUserIdCode(), bean.getObjectIdCode());
            }
        });

        holder.txtTime.setText(bean.getPublishTime());

        holder.txtContent.setText(bean.getExt().getTitle());

        initCoverAndVideo(holder, bean);

        int likeResId = bean.getHasLiked() ? R.drawable.feeds_liked : R.drawable.feeds_like;
        ImageHelper.INSTANCE.bindImage(holder.imgLike, likeResId);
        // Appending "" turns the count into text, because setText with a plain int would be taken
        // as a resource id.
        holder.txtLikeNum.setText(bean.getLikeNum() + "");
        holder.layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLikeOperation(bean, holder);
            }
        });

        holder.txtCommentNum.setText(bean.getCommentNum() + "");
        holder.layoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentFragment.Companion.show(fragment.getActivity(), bean.getObjectIdCode(),
                        bean.getObjectType() + "");
                clickAnalytics("comment", bean.getUserIdCode(), bean.getObjectIdCode());
            }
        });

        holder.layoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareFragment.show(fragment.getActivity(), ShareUtil.buildShareInfo(bean));
                clickAnalytics("more", bean.getUserIdCode(), bean.getObjectIdCode());
            }
        });

        //第一个自动播放
        if (position == 0) {
            // Runs every time row 0 is bound, not just the first time.
            fragment.playFirstItemAuto();
        }

        //加载更多
        if (position == list.size() - 2) {
            // Fires when the second-to-last row binds; with 20 items that is position 18. A
            // one-item list never reaches it, since size minus 2 is -1.
            presenter.loadMoreFeeds();
        }


    }

    /**
     * Orientation comes from the ext dimensions: width greater than height selects landscape, and
     * equal sizes fall through to portrait.
     */
    private void initCoverAndVideo(final ViewHolder holder, FeedsOfFollowedResponse.DataBean.FeedsFollowedBean bean) {
        // Every bind stops the player stored under this position and builds a new one in its
        // place. holder.position must be assigned before this call because it supplies the key.
        destroyPlayer(holder.position);
        createPlayer(holder, bean, holder.position);

        //设置横竖屏
        if (bean.getExt().getWidth() > bean.getExt().getHeight()) {
            setLandscape(holder);
        } else {
            setPortrait(holder);
        }

        // The cover is loaded after the sizes are applied, so it fills the same box the video will
        // use.
        ImageHelper.INSTANCE.bindImage(holder.imgCover, bean.getExt().getFirstFrameCover());
    }

    /**
     * Width is the screen width minus 60dp and 10dp, and height follows 16:9 with integer
     * division. Example: a 1080px screen at density 3 gives 1080-180-30 = 870 wide and 870*9/16 =
     * 489 high.
     */
    private void setLandscape(ViewHolder holder) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.videoView.getLayoutParams();

        if (landscapeWidth == -1) {
            landscapeWidth = DisplayUtils.INSTANCE.getScreenWidthPx(fragment.getContext()) - DisplayUtils.INSTANCE.dp2px(fragment.getContext(), 60) - DisplayUtils.INSTANCE.dp2px(fragment.getContext(), 10);
            landscapeHeight = landscapeWidth * 9 / 16;
        }
        layoutParams.width = landscapeWidth;
        layoutParams.height = landscapeHeight;
        holder.videoView.setLayoutParams(layoutParams);
        // The same LayoutParams object goes to both views, so the cover sits exactly over the
        // video area.
        holder.imgCover.setLayoutParams(layoutParams);
    }

    private void setPortrait(ViewHolder holder) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.videoView.getLayoutParams();

        if (portraitWidth == -1) {
            // Fixed 247dp width with a 9:16 height; at density 3 that is 741 wide and 741*16/9 =
            // 1317 high after integer division.
            portraitWidth = DisplayUtils.INSTANCE.dp2px(fragment.getContext(), 247);
            portraitHeight = portraitWidth * 16 / 9;
        }

        layoutParams.width = portraitWidth;
        layoutParams.height = portraitHeight;

        holder.videoView.setLayoutParams(layoutParams);
        holder.imgCover.setLayoutParams(layoutParams);
    }

    /**
     * Sends a videoPlay event carrying user id, video id and seconds played, each as a string.
     */
    private void reportPlayTime(long t, String userId, String videoId) {
        Map<String, String> map = new ArrayMap<>(2);
        map.put("userID", userId);
        map.put("videoID", videoId);
        map.put("playTime", t + "");
        AnalyticsUtil.onEvent(AnalyticsUtil.PAGE_ACTIVITY_SHOW, "videoPlay", map);
    }

    /**
     * The caller passes the event name, which is portrait, comment, more or like in this adapter.
     */
    private void clickAnalytics(String event, String userId, String videoId) {
        Map<String, String> map = new ArrayMap<>(2);
        map.put("userID", userId);
        map.put("videoID", videoId);
        AnalyticsUtil.onEvent(AnalyticsUtil.PAGE_ACTIVITY_SHOW, event, map);
    }

    /**
     * Every player created in createPlayer shares this listener, so each branch either finds the
     * row through the vodPlayer argument or compares it with txVodPlayer to act only for the
     * current player.
     */
    private ITXVodPlayListener vodPlayListener = new ITXVodPlayListener() {
        @Override
        public void onPlayEvent(TXVodPlayer vodPlayer, int event, Bundle param) {
            if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
                // Converts milliseconds to whole seconds by integer division, so 12750 ms becomes
                // 12.
                currentPlayTime = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS) / 1000;
            } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
                //当前视频播放结束
                PlayerInfo playerInfo = findPlayerInfoByPlayer(vodPlayer);
                if (playerInfo != null) {
                    // Reports the shared progress value, then restartPlay resumes whichever player
                    // is current.
                    reportPlayTime(currentPlayTime, playerInfo.userIdCode, playerInfo.videoIdCode);
                }

                restartPlay();
            } else if (event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
                PlayerInfo playerInfo = findPlayerInfoByPlayer(vodPlayer);
                if (playerInfo != null) {
                    // isBegin is set for any player that receives a first frame, but the cover and
                    // button are hidden only when it is the current player.
                    playerInfo.isBegin = true;
                }

                if (txVodPlayer == vodPlayer && playerInfo != null && playerInfo.coverView != null) {

                    playerInfo.coverView.setVisibility(View.INVISIBLE);
                    playerInfo.btnPlay.setVisibility(View.INVISIBLE);
                }
            } else if (event == TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED) {

                //文件解析成功，刷新播放
                if (txVodPlayer == vodPlayer) {
                    // Players are created with autoplay off, so a prepared current player only
                    // starts showing video after this resume.
                    txVodPlayer.resume();
                }

            } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                PlayerInfo playerInfo = findPlayerInfoByPlayer(vodPlayer);
                // Hides the cover on play begin only once a first frame has arrived, so the cover
                // stays up until there is a picture.
                if (playerInfo != null && playerInfo.isBegin) {
                    playerInfo.coverView.setVisibility(View.INVISIBLE);
                    playerInfo.btnPlay.setVisibility(View.INVISIBLE);
                }
            } else if (event < 0) {
                // Negative events are errors. Five codes from the current player get a fixed
                // message; any other code, or one from another player, leaves the message empty,
                // and the toast then shows just the number.
                String errorMsg = "";
                if (txVodPlayer == vodPlayer) {
                    switch (event) {
                        case -2306:
                            errorMsg = "获取点播文件信息失败";
                            break;
                        case -2305:
                            errorMsg = "HLS解密key获取失败";
                            break;
                        case -2304:
                            errorMsg = "h265解码失败";
                            break;
                        case -2303:
                            errorMsg = "文件不存在";
                            break;
                        case -2302:
                            errorMsg = "获取加速拉流地址失败";
                            break;
                        default:
                            break;
                    }
                }

                ToastHelper.toast("event:" + errorMsg + event);
            }
        }

        @Override
        public void onNetStatus(TXVodPlayer vodPlayer, Bundle bundle) {

        }
    };

    private PlayerInfo createPlayer(final ViewHolder holder, FeedsOfFollowedResponse.DataBean.FeedsFollowedBean bean, final int position) {
        // Playback does not start here: the player is bound to this row's view with autoplay and
        // hardware decoding off, and startPlay(position) later loads playUrl.
        TXVodPlayer vodPlayer = new TXVodPlayer(fragment.getContext());
        vodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        vodPlayer.setVodListener(vodPlayListener);
        vodPlayer.setPlayerView(holder.videoView);

        TXVodPlayConfig config = new TXVodPlayConfig();
        //设置缓存路径
        config.setCacheFolderPath(Environment.getExternalStorageDirectory().getPath() + "/txcache");

        //设置缓存个数
        config.setMaxCacheItems(5);
        vodPlayer.setConfig(config);
        vodPlayer.setAutoPlay(false);
        vodPlayer.enableHardwareDecode(false);


        final PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.playUrl = bean.getExt().getPlayUrl();
        playerInfo.videoView = holder.videoView;
        playerInfo.coverView = holder.imgCover;
        playerInfo.btnPlay = holder.btnPlay;
        playerInfo.txVodPlayer = vodPlayer;
        playerInfo.pos = position;
        playerInfo.userIdCode = bean.getUserIdCode();
        playerInfo.videoIdCode = bean.getObjectIdCode();

        // A cover tap stops the current player, then startPlay stops all others and starts this
        // row's player.
        playerInfo.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txVodPlayer != null) {
                    txVodPlayer.stopPlay(false);
                }

                startPlay(position);
            }
        });

        playerInfo.videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles only this row's player; the play button is shown on pause, and resume
                // leaves it to the first-frame and begin events.
                if (playerInfo.txVodPlayer.isPlaying()) {
                    playerInfo.txVodPlayer.pause();
                    holder.btnPlay.setVisibility(View.VISIBLE);
                } else {
                    playerInfo.txVodPlayer.resume();
                }
            }
        });

        // Replaces any entry already stored for this position.
        mapPlayerInfo.put(position, playerInfo);
        return playerInfo;
    }

    /**
     * Stops the stored player for this position, if one exists, then drops the entry; a missing
     * entry makes the removal a no-op.
     */
    private void destroyPlayer(int position) {
        PlayerInfo playerInfo = mapPlayerInfo.get(position);
        if (playerInfo != null) {
            playerInfo.txVodPlayer.stopPlay(true);
        }
        mapPlayerInfo.remove(position);
    }

    /**
     * Linear scan over the map using reference equality; returns null for a player no longer
     * stored, for example one replaced when its row was rebound.
     */
    private PlayerInfo findPlayerInfoByPlayer(TXVodPlayer txVodPlayer) {

        for (Integer position : mapPlayerInfo.keySet()) {
            PlayerInfo playerInfo = mapPlayerInfo.get(position);

            if (playerInfo != null) {
                if (playerInfo.txVodPlayer == txVodPlayer) {
                    return playerInfo;
                }
            }
        }

        return null;
    }

    /**
     * Stops everything first, so at most one player runs. An unknown position leaves every player
     * stopped and the current fields pointing at the previous player.
     */
    public void startPlay(int position) {

        stopAllPlay();

        PlayerInfo playerInfo = mapPlayerInfo.get(position);
        if (playerInfo != null) {
            // Loads the URL; visible playback starts when the prepared event resumes this
            // now-current player.
            playerInfo.txVodPlayer.startPlay(playerInfo.playUrl);
            this.txVodPlayer = playerInfo.txVodPlayer;
            this.txCloudVideoView = playerInfo.videoView;
        }
    }

    public void stopPlay(int position) {
        PlayerInfo playerInfo = mapPlayerInfo.get(position);
        if (playerInfo != null) {
            playerInfo.txVodPlayer.stopPlay(true);
            playerInfo.btnPlay.setVisibility(View.VISIBLE);
            // Uses the shared currentPlayTime, which holds the last progress reported by any
            // player.
            reportPlayTime(currentPlayTime, playerInfo.userIdCode, playerInfo.videoIdCode);
        }
    }

    /**
     * Stops the current player and every stored one, and restores cover and play button on rows
     * whose cover had been hidden; a row whose cover is still visible keeps its button as is.
     */
    public void stopAllPlay() {
        if (txVodPlayer != null) {
            txVodPlayer.stopPlay(true);
        }

        for (Integer idx : mapPlayerInfo.keySet()) {
            PlayerInfo itemPlayerInfo = mapPlayerInfo.get(idx);

            if (itemPlayerInfo != null) {
                if (itemPlayerInfo.txVodPlayer != null) {
                    itemPlayerInfo.txVodPlayer.stopPlay(true);
                }

                if (itemPlayerInfo.coverView != null && itemPlayerInfo.coverView.getVisibility() != View.VISIBLE) {
                    itemPlayerInfo.coverView.setVisibility(View.VISIBLE);
                    itemPlayerInfo.btnPlay.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Resumes the current player, not necessarily the one whose play end triggered the call.
     */
    private void restartPlay() {
        if (txVodPlayer != null) {
            txVodPlayer.resume();
        }
    }

    /**
     * Resumes the current view and player; does nothing before any startPlay.
     */
    public void resumePlay() {
        if (txCloudVideoView != null)
            txCloudVideoView.onResume();
        if (txVodPlayer != null) {
            txVodPlayer.resume();
        }
    }

    /**
     * Pauses the current view and player; does nothing before any startPlay.
     */
    public void pausePlay() {
        if (txCloudVideoView != null)
            txCloudVideoView.onPause();
        if (txVodPlayer != null) {
            txVodPlayer.pause();
        }
    }

    /**
     * The view is destroyed and cleared first; stopAllPlay still stops the current player through
     * txVodPlayer, which is cleared only afterwards. Map entries stay in place.
     */
    public void destroy() {

        if (txCloudVideoView != null) {
            txCloudVideoView.onDestroy();
            txCloudVideoView = null;
        }

        stopAllPlay();

        txVodPlayer = null;
    }

    /**
     * A user who is not logged in is sent to login and nothing changes. Otherwise the state is
     * flipped on screen before the request goes out. Example: 7 likes not yet liked becomes liked
     * with 8, a like request and a like event; tapping again returns to 7, sends a cancel request
     * and logs no event.
     */
    private void doLikeOperation(FeedsOfFollowedResponse.DataBean.FeedsFollowedBean bean, ViewHolder holder) {
        if (!LoginManager.Companion.getInstance().isLogined()) {
            Router.INSTANCE.goLogin();
            return;
        }

        boolean liked = !bean.getHasLiked();
        bean.setHasLiked(liked);

        int likeResId = liked ? R.drawable.feeds_liked : R.drawable.feeds_like;
        ImageHelper.INSTANCE.bindImage(holder.imgLike, likeResId);
        int num = bean.getLikeNum();
        if (liked) {
            num += 1;
        } else {
            num -= 1;
        }

        bean.setLikeNum(num);
        holder.txtLikeNum.setText(bean.getLikeNum() + "");
        if (liked) {
            LikeHelper.INSTANCE.like(bean.getObjectIdCode(), bean.getObjectType() + "");
            clickAnalytics("like", bean.getUserIdCode(), bean.getObjectIdCode());
        } else {
            LikeHelper.INSTANCE.likeCancel(bean.getObjectIdCode(), bean.getObjectType() + "");
        }

    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }


    /**
     * Looks up every child view once per holder so binds reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView imgUser;
        public TextView txtUser;
        public TextView txtTime;
        public TextView txtContent;
        public ImageView imgCover;
        public TXCloudVideoView videoView;
        public ImageView btnPlay;
        public View layoutLike;
        public ImageView imgLike;
        public TextView txtLikeNum;
        public View layoutComment;
        public TextView txtCommentNum;
        public View layoutMore;

        /**
         * -1 until the first bind; onBindViewHolder overwrites it on every bind.
         */
        public int position = -1;

        public ViewHolder(View itemView) {
            super(itemView);
            imgUser = itemView.findViewById(R.id.img_user);
            txtUser = itemView.findViewById(R.id.txt_user);
            txtTime = itemView.findViewById(R.id.txt_time);
            txtContent = itemView.findViewById(R.id.txt_content);
            imgCover = itemView.findViewById(R.id.img_cover);
            videoView = itemView.findViewById(R.id.feeds_video_view);
            btnPlay = itemView.findViewById(R.id.btn_play);
            layoutLike = itemView.findViewById(R.id.layout_like);
            imgLike = itemView.findViewById(R.id.img_like);
            txtLikeNum = itemView.findViewById(R.id.txt_like_num);
            layoutComment = itemView.findViewById(R.id.layout_comment);
            txtCommentNum = itemView.findViewById(R.id.txt_comment_num);
            layoutMore = itemView.findViewById(R.id.layout_more);
        }
    }
}
