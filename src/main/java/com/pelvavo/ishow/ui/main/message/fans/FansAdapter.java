/*
 * Lists message entries for a user's fans as rows with avatar, name, time and a follow toggle, and
 * opens the user's page when a row is tapped. Data arrives through setList. Paging is pulled from
 * the presenter as the list nears its end, so setPresenter must be called before rows are bound. A
 * follow tap flips the stored flag, redraws the button and sends the follow or unfollow request
 * through FollowManager without waiting for a result.
 */
package com.pelvavo.ishow.ui.main.message.fans;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.manager.FollowManager;
import com.pelvavo.ishow.repository.network.response.MessageBean;
import com.pelvavo.ishow.util.ImageHelper;
import com.pelvavo.ishow.util.Router;

import java.util.List;

public class FansAdapter extends RecyclerView.Adapter<FansAdapter.ViewHolder> {

    private List<MessageBean> list;
    private FansContract.FansPresenter presenter;

    public void setPresenter(FansContract.FansPresenter presenter) {
        this.presenter = presenter;
    }

    private Fragment fragment;
    /**
     * Replaces the backing list; it does not call any notify method itself.
     */
    public void setList(List<MessageBean> list) {
        this.list = list;
    }

    public FansAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // bean is final, so each listener below acts on the entry bound at this position.
        final MessageBean bean = list.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.INSTANCE.goUser(fragment.getActivity(), bean.getUserIdCode());
            }
        });

        ImageHelper.INSTANCE.bindImage(holder.imgAvatar, bean.getAvatar());
        holder.txtUser.setText(bean.getNickname());
        holder.txtTime.setText(bean.getPublishTime());

        // Each entry's getExt() must be non-null, since the follow state is read from it.
        setFollowStatus(holder, bean);

        holder.txtFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped and the button redrawn before the request, so the UI changes
                // at once; with a null callback nothing here reacts to the request's outcome.
                bean.getExt().setHasFollowed(!bean.getExt().getHasFollowed());
                setFollowStatus(holder, bean);
                if (bean.getExt().getHasFollowed()) {
                    FollowManager.getInstance().follow(bean.getUserIdCode(), null);
                } else {
                    FollowManager.getInstance().followCancel(bean.getUserIdCode(), null);
                }
            }
        });

        // Asks for the next page when the third-from-last row binds, e.g. position 17 of 20. Lists
        // shorter than three never match, so they never trigger it, and rebinding that row calls
        // loadMore again.
        if (position == list.size() - 3) {
            presenter.loadMore();
        }
    }

    private void setFollowStatus(ViewHolder holder, MessageBean bean) {
        // A followed user gets the dark background and the followed label; otherwise the plain
        // follow style is used.
        if (bean.getExt().getHasFollowed()) {
            holder.txtFollow.setBackgroundResource(R.drawable.new_bg_btn_common_dark);
            holder.txtFollow.setText("已关注");
        } else {
            holder.txtFollow.setBackgroundResource(R.drawable.new_bg_btn_common);
            holder.txtFollow.setText("关注");
        }
    }

    @Override
    public int getItemCount() {
        // A null list, before setList is called, shows no rows.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        TextView txtUser;
        TextView txtTime;
        TextView txtFollow;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imgAvatar = itemView.findViewById(R.id.img_avatar);
            txtUser = itemView.findViewById(R.id.txt_user);
            txtTime = itemView.findViewById(R.id.txt_time);
            txtFollow = itemView.findViewById(R.id.txt_follow);
        }
    }

}
