/*
 * Binds comment rows for a RecyclerView. The avatar and nickname open the author's page, tapping
 * the text opens a reply input, and long-pressing it opens the report dialog. The like button
 * toggles the like locally before sending it through LikeHelper. Avatar and like clicks send
 * analytics events carrying the object id and stage set through the setters. Binding a row near
 * the end of the list asks the presenter to load more, so setPresenter must be called before rows
 * are bound.
 */
package com.pelvavo.ishow.ui.comment;

import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ShowApplication;
import com.pelvavo.ishow.baselibrary.Constants;
import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil;
import com.pelvavo.ishow.repository.manager.LikeHelper;
import com.pelvavo.ishow.repository.network.response.CommentListResponse;
import com.pelvavo.ishow.repository.network.response.ReplyBean;
import com.pelvavo.ishow.ui.comment.input.InputFragment;
import com.pelvavo.ishow.ui.comment.reply.RepliesView;
import com.pelvavo.ishow.ui.comment.reply.ReplyContract;
import com.pelvavo.ishow.ui.comment.reply.ReplyEvent;
import com.pelvavo.ishow.util.ImageHelper;
import com.pelvavo.ishow.util.Router;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    private FragmentActivity activity;
    private List<CommentListResponse.DataBean.CommentBean> list;
    private String objectIdCode;//当前视频作品id，埋点用的
    /**
     * Stage sent with click analytics; the report dialog instead reads the stage from
     * AnalyticsUtil.getCurStage when the long-press happens.
     */
    private String curStage;
    private String objectType;
    private CommentContract.CommentPresenter presenter;

    public void setCurStage(String curStage) {
        this.curStage = curStage;
    }

    public void setObjectIdCode(String objectIdCode) {
        this.objectIdCode = objectIdCode;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }


    /**
     * Keeps the given list itself rather than a copy, so later inserts change the caller's list,
     * then redraws every row.
     */
    public void setList(List<CommentListResponse.DataBean.CommentBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Inserts at position 0 so a newly posted comment shows on top, creating the list first if
     * none was set.
     */
    public void add(CommentListResponse.DataBean.CommentBean bean) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(0, bean);
        notifyDataSetChanged();
    }

    public void add(List<CommentListResponse.DataBean.CommentBean> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setPresenter(CommentContract.CommentPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Needs the list to be set. Only the first comment whose id matches the event is updated: a
     * locally built reply with a fixed nickname and time text is put at the head of its reply
     * list. The new reply then shows at once without reloading.
     */
    public void onReplyEvent(ReplyEvent e) {
        for (int i = 0; i < list.size(); i++) {
            CommentListResponse.DataBean.CommentBean bean = list.get(i);
            if (bean.getCommentIdCode().equals(e.commentIdCode)) {
                if (bean.getReplyList() == null) {
                    bean.setReplyList(new ArrayList<ReplyBean>());
                }
                ReplyBean replyBean = new ReplyBean();
                replyBean.setUserNickname("我");
                replyBean.setContent(e.content);
                replyBean.setCommentTime("刚刚");
                bean.getReplyList().add(0, replyBean);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * The activity is used to inflate rows, route to other screens and host the report dialog.
     */
    public CommentAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.new_item_comment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Listeners are rebuilt on every bind so they capture this row's bean and holder, because
        // a recycled holder may previously have shown another comment.
        final CommentListResponse.DataBean.CommentBean bean = list.get(position);
        holder.txtContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The dialog gets the comment author's id and the stage read from the activity at
                // the moment of the long-press.
                ReportCommentFragment.show(activity, bean.getCommentIdCode(), objectIdCode, bean.getUserIdCode(), AnalyticsUtil.getCurStage(activity), bean.getContent(), Constants.TYPE_COMMENT);
                return true;
            }
        });
        View.OnClickListener avatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.INSTANCE.goUser(activity, bean.getUserIdCode());
                clickAvatar(bean.getUserIdCode(), bean.getCommentIdCode());
            }
        };
        // 头像
        ImageHelper.INSTANCE.bindImage(holder.imgAvatar, bean.getUserAvatar(), R.drawable.avatar_default);
        holder.txtUser.setText(bean.getUserNickname());
        holder.imgAvatar.setOnClickListener(avatarClickListener);
        holder.txtUser.setOnClickListener(avatarClickListener);

        // 内容
        View.OnClickListener contentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reply(bean);
            }
        };

        holder.txtContent.setText(bean.getContent());
        holder.txtContent.setOnClickListener(contentClickListener);
        holder.txtTime.setText(bean.getCommentTime());
        // 喜欢
        bindLikeStatus(holder, bean);
        View.OnClickListener likeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users are sent to login and the like state stays unchanged.
                if (!LoginManager.Companion.getInstance().isLogined()) {
                    Router.INSTANCE.goLogin();
                    return;
                }
                // The like is applied optimistically: the flag flips, the count moves by one and
                // is clamped at 0, and the row is redrawn before the request is sent. For example,
                // unliking with a count of 0 gives -1, which is stored as 0.
                bean.setHasLiked(!bean.isHasLiked());
                int likeNum = bean.getLikeNum();
                if (bean.isHasLiked()) {
                    likeNum++;
                } else {
                    likeNum--;
                }
                bean.setLikeNum(likeNum < 0 ? 0 : likeNum);
                bindLikeStatus(holder, bean);
                if (bean.isHasLiked()) {
                    LikeHelper.INSTANCE.like(bean.getCommentIdCode(), Constants.TYPE_COMMENT);
                } else {
                    LikeHelper.INSTANCE.likeCancel(bean.getCommentIdCode(), Constants.TYPE_COMMENT);
                }
                // The analytics event receives the state after the toggle.
                clickLike(bean.getUserIdCode(), bean.getCommentIdCode(), bean.isHasLiked());
            }
        };
        holder.imgLike.setOnClickListener(likeClickListener);
        holder.tvLikeNum.setOnClickListener(likeClickListener);
        // Picks the row whose binding triggers loadMore: the third from last when there are more
        // than 4 items, otherwise the last. For example, 10 items gives position 7 and 3 items
        // gives position 2. Binding that row again calls loadMore again.
        int index = (getItemCount() > 4) ? (getItemCount() - 3) : (getItemCount() - 1);
        if (position == index) {
            presenter.loadMore();
        }

        if (bean.getReplyList() != null && bean.getReplyList().size() > 0) {
            holder.viewReplies.setVisibility(View.VISIBLE);
            // A new presenter is built for the replies view on each bind. hasMore is true when the
            // server's reply count exceeds the replies held, for example a replyNum of 5 with 2
            // loaded.
            ReplyContract.ReplyPresenter replyPresenter = new ReplyContract.ReplyPresenter(holder.viewReplies);
            replyPresenter.init(bean.getReplyList());
            replyPresenter.setCommentIdCode(bean.getCommentIdCode());
            replyPresenter.setVideoIdCode(objectIdCode);
            replyPresenter.setHasMore(bean.getReplyNum() > bean.getReplyList().size());
        } else {
            // Hiding the view keeps a recycled holder from showing the replies of its previous
            // comment.
            holder.viewReplies.setVisibility(View.GONE);
        }
    }


    private void reply(CommentListResponse.DataBean.CommentBean bean) {
        // The input is shown on the activity held by ShowApplication.refTopActivity, not the
        // adapter's activity. It gets the comment and author ids and a prompt ending with the
        // author's nickname.
        InputFragment.Companion.show((FragmentActivity) ShowApplication.refTopActivity.get(), null, null, bean.getCommentIdCode(), bean.getUserIdCode(), "回复" + bean.getUserNickname() + ":");
    }

    private void bindLikeStatus(ViewHolder holder, CommentListResponse.DataBean.CommentBean bean) {
        // Used both on bind and after a like click, so the icon and count are drawn from the bean
        // in the same way.
        ImageHelper.INSTANCE.bindImage(holder.imgLike, bean.isHasLiked() ? R.drawable.btn_liked : R.drawable.btn_like);
        holder.tvLikeNum.setText(bean.getLikeNum() + "");
    }

    @Override
    public int getItemCount() {
        // Returns 0 until a list is set, so the adapter can be attached before data arrives.
        if (list != null)
            return list.size();
        else
            return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView imgAvatar;
        public ImageView imgLike;
        public TextView txtUser;
        public TextView txtContent;
        public TextView txtTime;
        public TextView tvLikeNum;
        public RepliesView viewReplies;
        public ViewHolder(View view) {
            super(view);
            // View lookups run once per inflated row; bind only reuses these references.
            imgAvatar = view.findViewById(R.id.img_comment_avatar);
            imgLike = view.findViewById(R.id.img_comment_like);
            txtUser = view.findViewById(R.id.txt_comment_user);
            txtContent = view.findViewById(R.id.txt_comment_content);
            txtTime = view.findViewById(R.id.txt_comment_time);
            tvLikeNum = view.findViewById(R.id.tv_like_num);
            viewReplies = view.findViewById(R.id.view_replies);
        }
    }

    /**
     * 点击头像
     *
     * @param userID    评论者id
     * @param commentID 评论id
     */
    private void clickAvatar(String userID, String commentID) {
        // Capacity 4 matches the four keys put below.
        Map<String, String> map = new ArrayMap<>(4);
        map.put("videoID", objectIdCode);
        map.put("userID", userID);
        map.put("commentID", commentID);
        map.put("curStage", curStage);
        AnalyticsUtil.onEvent(AnalyticsUtil.PAGE_COMMENT_PANEL, "portrait", map);
    }

    /**
     * 点赞
     *
     * @param userID    评论者id
     * @param commentID 评论id
     * @param isLike    是否是点赞
     */
    private void clickLike(String userID, String commentID, boolean isLike) {
        Map<String, String> map = new ArrayMap<>(5);
        map.put("videoID", objectIdCode);
        map.put("userID", userID);
        map.put("commentID", commentID);
        map.put("curStage", curStage);
        // act is "1" for a like and "0" for an unlike.
        map.put("act", isLike ? "1" : "0");
        AnalyticsUtil.onEvent(AnalyticsUtil.PAGE_COMMENT_PANEL, "like", map);
    }
}
