/*
 * Shows a paged list of directors followed by one fixed footer row, and lets the user open a
 * director's profile or follow and unfollow them. A presenter supplies pages through setList and
 * addList. Binding the last director row calls presenter.loadMore(), which keeps the paging going.
 * Follow state lives on each DirectorBean. A tap changes it locally, and onFollowEvent copies
 * changes made elsewhere. Both paths restyle the button through setFollowStyle and send analytics
 * events through AnalyticsUtil.
 */
package com.pelvavo.ishow.ui.main.discover.director;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil;
import com.pelvavo.ishow.repository.manager.FollowManager;
import com.pelvavo.ishow.repository.network.response.DirectorListResponse;
import com.pelvavo.ishow.ui.play.FollowEvent;
import com.pelvavo.ishow.util.ImageHelper;
import com.pelvavo.ishow.util.Router;

import java.util.List;
import java.util.Map;

/**
 * Row positions 0 to size-1 are directors, and position size is always the footer, so the data
 * list and the adapter positions differ by exactly one row.
 */
public class DirectorAdapter extends RecyclerView.Adapter<DirectorAdapter.ViewHolder> {

    private final int TYPE_NORMAL = 0;
    private final int TYPE_FOOTER = 1;

    private List<DirectorListResponse.DataBean.DirectorBean> list;
    /**
     * Must be set before any director row is bound, because onBindViewHolder calls loadMore on it
     * without a null check.
     */
    private DirectorContract.DirectorPresenter presenter;

    public void setPresenter(DirectorContract.DirectorPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Keeps the caller's list object itself, so a later addList appends into that same list.
     */
    public void setList(List<DirectorListResponse.DataBean.DirectorBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends the next page in place, or adopts the page when nothing was set yet, then rebinds
     * everything, including the footer.
     */
    public void addList(List<DirectorListResponse.DataBean.DirectorBean> list) {
        if (null == this.list) {
            this.list = list;
        } else {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Brings rows in line with a follow change made on another screen. Every row whose userIdCode
     * matches is updated and redrawn, and duplicates are each handled.
     */
    public void onFollowEvent(FollowEvent followEvent) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            DirectorListResponse.DataBean.DirectorBean e = list.get(i);
            if (followEvent.getUserIdCode().equals(e.getUserIdCode())) {
                e.setHasFollowed(followEvent.getHasFollowed());
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public DirectorAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == TYPE_NORMAL ? R.layout.item_director : R.layout.item_director_footer, parent, false);
        if (viewType == TYPE_NORMAL) {
            return new NormalViewHolder(view);
        } else {
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DirectorAdapter.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_NORMAL) {
            DirectorListResponse.DataBean.DirectorBean e = list.get(position);
            NormalViewHolder normalHolder = (NormalViewHolder) holder;
            // The last director row asks for the next page.
            if (position == getItemCount() - 2) {
                // For example, with 10 directors getItemCount is 11, so binding position 9
                // requests the next page. With no directors the target is -1, so this never fires.
                presenter.loadMore();
            }
            ImageHelper.INSTANCE.bindImage(normalHolder.ivAvatar, e.getAvatar());
            // The listener is replaced on each bind and captures the current bean, so a recycled
            // holder never acts on its earlier item.
            normalHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.INSTANCE.goUser(v.getContext(), e.getUserIdCode());
                    clickAvatar(e.getUserIdCode());
                }
            });
            normalHolder.tvDirector.setText(e.getNickname());
            normalHolder.tvDistrict.setText("地区：" + e.getAreaName());
            normalHolder.tvCompany.setText("公司：" + e.getCompany());
            normalHolder.tvDesc.setText(e.getRepresentativeWorks());
            setFollowStyle(normalHolder.tvFollow, e.isHasFollowed());
            normalHolder.tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-in users get the new state flipped and restyled before the follow or
                    // unfollow request goes out, and nothing here waits for that result. Other
                    // users are sent to login with no state change.
                    if (LoginManager.Companion.getInstance().isLogined()) {
                        e.setHasFollowed(!e.isHasFollowed());
                        setFollowStyle(normalHolder.tvFollow, e.isHasFollowed());
                        if (e.isHasFollowed()) {
                            FollowManager.getInstance().follow(e.getUserIdCode(), null);
                        } else {
                            FollowManager.getInstance().followCancel(e.getUserIdCode(), null);
                        }
                        clickSubscribe(e.getUserIdCode(), e.isHasFollowed());
                    } else {
                        Router.INSTANCE.goLogin();
                    }
                }
            });
            // Both branches set text and visibility, so a recycled row never keeps the previous
            // director's signature block.
            if (!TextUtils.isEmpty(e.getSignature())) {
                normalHolder.tvToYoungMan.setText(e.getSignature());
                normalHolder.divider.setVisibility(View.VISIBLE);
                normalHolder.tvMark2.setVisibility(View.VISIBLE);
                normalHolder.tvToYoungMan.setVisibility(View.VISIBLE);
            } else {
                normalHolder.tvToYoungMan.setText("");
                normalHolder.divider.setVisibility(View.GONE);
                normalHolder.tvMark2.setVisibility(View.GONE);
                normalHolder.tvToYoungMan.setVisibility(View.GONE);
            }
        } else {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // The footer has no data of its own; binding only wires its link to the announcement
            // centre.
            viewHolder.tvAnnounceCenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.INSTANCE.goAnnounceCenter();
                }
            });
        }
    }

    /**
     * Logs an avatar tap on the director-area page under the same event name as a follow tap, with
     * only the userID entry and no act value.
     */
    private void clickAvatar(String userIdCode) {
        Map<String, String> map = new ArrayMap<>(1);
        map.put("userID", userIdCode);
        AnalyticsUtil.onEvent(AnalyticsUtil.PAGE_DIRECTOR_AREA, "subscribe", map);
    }

    /**
     * The act value is "1" for a new follow and "0" for an unfollow, taken after the toggle.
     */
    private void clickSubscribe(String userIdCode, boolean hasFollowed) {
        Map<String, String> map = new ArrayMap<>(1);
        map.put("userID", userIdCode);
        map.put("act", hasFollowed ? "1" : "0");
        AnalyticsUtil.onEvent(AnalyticsUtil.PAGE_DIRECTOR_AREA, "subscribe", map);
    }

    /**
     * Sets the button label and background together for either state, so a reused view always
     * shows the right look.
     */
    private void setFollowStyle(TextView tvFollow, boolean isFollowed) {
        if (isFollowed) {
            tvFollow.setText("已关注");
            tvFollow.setBackgroundResource(R.drawable.new_bg_btn_general_gray);
        } else {
            tvFollow.setText("关注");
            tvFollow.setBackgroundResource(R.drawable.bg_btn_general);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, so the count is at least 1 even when the list is null or
        // empty.
        int count = (null == list ? 0 : list.size());
        count += 1;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position is the footer. For example, 3 directors give a count of 4, so
        // position 3 is the footer and positions 0 to 2 are normal rows.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }

    /**
     * Common base type, so one adapter can return both holder kinds; onBindViewHolder casts to the
     * subtype chosen by getItemViewType.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class NormalViewHolder extends ViewHolder {
        public ImageView ivAvatar;
        public TextView tvDirector;
        public TextView tvDistrict;
        public TextView tvCompany;
        public TextView tvDesc;
        public TextView tvToYoungMan;
        public TextView tvFollow;
        public View divider;
        public TextView tvMark2;

        /**
         * Looks each child view up once per holder, so binding does no repeated findViewById
         * calls.
         */
        public NormalViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvDirector = itemView.findViewById(R.id.tv_director);
            tvDistrict = itemView.findViewById(R.id.tv_district);
            tvCompany = itemView.findViewById(R.id.tv_company);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvToYoungMan = itemView.findViewById(R.id.tv_to_young_man);
            tvFollow = itemView.findViewById(R.id.tv_follow);
            divider = itemView.findViewById(R.id.divider);
            tvMark2 = itemView.findViewById(R.id.tv_mark_2);
        }
    }

    class FooterViewHolder extends ViewHolder {
        public TextView tvAnnounceCenter;

        public FooterViewHolder(View itemView) {
            super(itemView);
            tvAnnounceCenter = itemView.findViewById(R.id.tv_announce_center);
        }
    }

}
