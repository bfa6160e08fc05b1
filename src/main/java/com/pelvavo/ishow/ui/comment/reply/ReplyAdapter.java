/*
 * Shows one row per reply under a comment and wires each row's actions. The host supplies the list
 * and the video id through the setters. onBindViewHolder reads one ReplyBean per position and
 * attaches listeners that capture that bean. A long press on the text opens the report sheet, a
 * tap on the name opens the user page, and a tap on the text opens the reply input. The like icon
 * or count toggles the like in the bean and redraws it before LikeHelper is called, so the change
 * survives rebinding as long as the same list is kept.
 */
package com.pelvavo.ishow.ui.comment.reply;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ShowApplication;
import com.pelvavo.ishow.baselibrary.Constants;
import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil;
import com.pelvavo.ishow.repository.manager.LikeHelper;
import com.pelvavo.ishow.repository.network.response.ReplyBean;
import com.pelvavo.ishow.ui.comment.ReportCommentFragment;
import com.pelvavo.ishow.ui.comment.input.InputFragment;
import com.pelvavo.ishow.util.ImageHelper;
import com.pelvavo.ishow.util.Router;

import java.util.List;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ViewHolder> {

    /**
     * The long-press handler casts this to FragmentActivity and Activity, so the context given to
     * the constructor must be a FragmentActivity.
     */
    private Context context;

    private List<ReplyBean> replyBeans;
    private String videoIdCode;

    public void setVideoIdCode(String videoIdCode) {
        this.videoIdCode = videoIdCode;
    }

    /**
     * Keeps the caller's list reference and does not notify, so the caller must trigger a notify
     * call before the RecyclerView shows the new rows.
     */
    public void setReplyBeans(List<ReplyBean> replyBeans) {
        this.replyBeans = replyBeans;
    }

    public ReplyAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_item_reply, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The listeners below capture this bean rather than the position, so a click acts on the
        // reply that was bound to the row when it was last bound.
        ReplyBean bean = replyBeans.get(position);
        //举报评论回复
        holder.txtContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ReportCommentFragment.show((FragmentActivity) context,
                        bean.getCommentReplyIdCode(),
                        videoIdCode,
                        bean.getUserIdCode(),
                        AnalyticsUtil.getCurStage((Activity) context),
                        bean.getContent(), Constants.TYPE_REPLIES);
                // Returning true consumes the long press, so the text's click listener does not
                // also fire and open the reply input.
                return true;
            }
        });
        View.OnClickListener userClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.INSTANCE.goUser(v.getContext(), bean.getUserIdCode());
            }
        };
        holder.txtUser.setOnClickListener(userClick);
        holder.txtUser.setText(bean.getUserNickname() + ":");

        View.OnClickListener contentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply(bean);
            }
        };
        holder.txtContent.setOnClickListener(contentClick);
        holder.txtContent.setText(bean.getContent());

        holder.txtTime.setText(bean.getCommentTime());

        //绑定点赞状态
        bindLikeStatus(holder, bean);
        View.OnClickListener likeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the user is not logged in, this opens login and leaves the bean and the icon
                // unchanged.
                if (!LoginManager.Companion.getInstance().isLogined()) {
                    Router.INSTANCE.goLogin();
                    return;
                }
                //1.先更改likeNum
                bean.setHasLiked(!bean.isHasLiked());
                if (TextUtils.isEmpty(bean.getLikeNum())) {
                    bean.setLikeNum("0");
                }
                int likeNumInt = Integer.parseInt(bean.getLikeNum());
                if (bean.isHasLiked()) {
                    likeNumInt++;
                } else {
                    likeNumInt--;
                }
                bean.setLikeNum(likeNumInt >= 0 ? ("" + likeNumInt) : "0");
                // The row is redrawn before the server call, so the icon and count change at once,
                // whatever LikeHelper does next.
                bindLikeStatus(holder, bean);
                //2.告诉服务端
                if (bean.isHasLiked()) {
                    LikeHelper.INSTANCE.like(bean.getCommentReplyIdCode(), Constants.TYPE_REPLIES);
                } else {
                    LikeHelper.INSTANCE.likeCancel(bean.getCommentReplyIdCode(), Constants.TYPE_REPLIES);
                }
            }
        };
        // The icon and the count share one listener, so tapping either one toggles the like.
        holder.btnLike.setOnClickListener(likeClick);
        holder.tvLikeNum.setOnClickListener(likeClick);
    }

    /**
     * Opens the input sheet over the activity held by ShowApplication.refTopActivity, not over
     * this adapter's context. It passes the comment id, the reply author's user id and a hint
     * built from the author's nickname, with null for the first two arguments.
     */
    private void reply(ReplyBean bean) {
        String commentId = bean.getCommentIdCode();
        String commentReplyId = bean.getUserIdCode();
        String hint = "回复" + bean.getUserNickname() + ":";
        InputFragment.Companion.show((FragmentActivity) ShowApplication.refTopActivity.get(),
                null,
                null,
                commentId,
                commentReplyId,
                hint);
    }

    /**
     * Used both at bind time and after a like toggle: the icon is chosen from hasLiked and the
     * count text is likeNum as stored.
     */
    private void bindLikeStatus(ViewHolder holder, ReplyBean bean) {
        ImageHelper.INSTANCE.bindImage(holder.btnLike, bean.isHasLiked() ? R.drawable.btn_liked : R.drawable.btn_like);
        holder.tvLikeNum.setText(bean.getLikeNum());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be attached before setReplyBeans is
        // called.
        return replyBeans != null ? replyBeans.size() : 0;
    }

    /**
     * Looks up the row's views once per inflated row, so binding reuses them instead of searching
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtUser;//评论用户
        public TextView txtContent;//评论内容
        public TextView txtTime;//评论时间
        public ImageView btnLike;
        public TextView tvLikeNum;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            //用户
            txtUser = itemView.findViewById(R.id.txt_reply_user);
            //内容
            txtContent = itemView.findViewById(R.id.txt_reply_content);
            //时间
            txtTime = itemView.findViewById(R.id.txt_reply_time);
            //点赞
            btnLike = itemView.findViewById(R.id.btn_like);
            tvLikeNum = itemView.findViewById(R.id.tv_like_num);
        }
    }
}
