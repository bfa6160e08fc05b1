/*
 * Shows a row of active users, each with an avatar and a nickname, that opens the user's profile
 * when tapped. setList replaces the whole data set and redraws it. Each tap also records a
 * "topPortrait" analytics event on the activity-show page. A null list shows zero rows.
 */
package com.pelvavo.ishow.ui.main.discover.follow;

import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil;
import com.pelvavo.ishow.repository.network.response.ActiveUserResponse;
import com.pelvavo.ishow.util.ImageHelper;
import com.pelvavo.ishow.util.Router;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

/**
 * 发现
 * - 关注：活跃主播Adapter
 */
public class ActiveUsersAdapter extends RecyclerView.Adapter<ActiveUsersAdapter.ViewHolder> {

    /**
     * Used only when a row is tapped, to get the activity that Router needs to open the profile.
     */
    private Fragment fragment;

    public void setList(List<ActiveUserResponse.DataBean.ActiveUserBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private List<ActiveUserResponse.DataBean.ActiveUserBean> list;

    public ActiveUsersAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied, so RecyclerView gives each item its default layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_item_active_user, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position is always below getItemCount(), so this runs only when the list is non-null.
        final ActiveUserResponse.DataBean.ActiveUserBean activeUserBean = list.get(position);

        holder.txtName.setText(activeUserBean.getNickname());
        ImageHelper.INSTANCE.bindImage(holder.imgAvatar, activeUserBean.getAvatar(), R.drawable.avatar_default);
        // The click listener is set again on every bind and captures the current bean, so a
        // recycled row opens the user it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.INSTANCE.goUser(fragment.getActivity(), activeUserBean.getUserIdCode());
                clickAvatar(activeUserBean.getUserIdCode());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Records only the tapped user's id.
     */
    private void clickAvatar(String userIdCode) {
        Map<String, String> map = new ArrayMap<>(2);
        map.put("userID", userIdCode);
        AnalyticsUtil.onEvent(AnalyticsUtil.PAGE_ACTIVITY_SHOW, "topPortrait", map);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView imgAvatar;
        public TextView txtName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgAvatar = (CircleImageView) itemView.findViewById(R.id.img_active_user);
            txtName = (TextView) itemView.findViewById(R.id.txt_active_user);
        }
    }
}
