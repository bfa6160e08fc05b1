/*
 * Binds news entries to list rows that show the publisher's avatar, nickname and the news title. A
 * row's action button opens that news item by its id through Router. Binding the third-to-last row
 * asks the owning NewsView for the next page.
 */
package com.pelvavo.ishow.ui.user.collect.news;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.network.response.UserNewsResponse;
import com.pelvavo.ishow.util.ImageHelper;
import com.pelvavo.ishow.util.Router;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    private List<UserNewsResponse.DataBean.NewsBean> list;
    private NewsView view;

    public void setList(List<UserNewsResponse.DataBean.NewsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Creates an empty list when none is set yet, so a page that arrives through add still shows;
     * a null page leaves the rows unchanged.
     */
    public void add(List<UserNewsResponse.DataBean.NewsBean> list) {
        if (list == null) return;
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public NewsAdapter(NewsView view) {
        this.view = view;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_item_user_news, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserNewsResponse.DataBean.NewsBean bean = list.get(position);
        ImageHelper.INSTANCE.bindImage(holder.ivAvatar, bean.getPublisherAvatar());
        holder.tvTitle.setText(bean.getPublisherNickname());
        holder.tvDesc.setText(bean.getTitle());
        holder.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own context is used for navigation, so the adapter needs no
                // separate context.
                Router.INSTANCE.goNews(holder.btnAction.getContext(), bean.getNewsIdCode());
            }
        });
        // With 10 rows, binding position 7 calls loadMore, which fetches only while hasMore is
        // true.
        if (position + 3 == getItemCount()) {
            view.loadMore();
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivAvatar;
        public TextView tvTitle, tvDesc;
        public View btnAction;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            btnAction = itemView.findViewById(R.id.tv_action);
        }
    }
}
