/*
 * Binds music entries to list rows that show the cover, title, owner and duration. Tapping a row's
 * action button passes its entry to the owning MusicView, which prepares the track. Binding the
 * third-to-last row asks the view for the next page, so scrolling drives paging.
 */
package com.pelvavo.ishow.ui.user.collect.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.network.response.MusicBean;
import com.pelvavo.ishow.util.ImageHelper;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {
    private List<MusicBean> list;
    private MusicView view;

    public void setList(List<MusicBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the current list, so setList must already have supplied a non-null,
     * modifiable list; a null page is ignored.
     */
    public void add(List<MusicBean> list) {
        if (list == null) return;
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public MusicAdapter(MusicView view) {
        this.view = view;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_item_user_music, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MusicBean bean = list.get(position);
        ImageHelper.INSTANCE.bindImage(holder.ivAvatar, bean.getFrontCover());
        holder.tvTitle.setText(bean.getTitle());
        holder.tvDesc.setText(bean.getOwner());
        holder.tvDuration.setText(bean.getDuration());
        // The listener captures this row's bean, so a recycled holder gets a fresh listener for
        // its new entry on every bind.
        holder.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicAdapter.this.view.doMusic(bean);
            }
        });
        // With 20 rows, binding position 17 calls loadMore, which requests a page only while
        // hasMore is true.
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
        public TextView tvTitle, tvDesc, tvDuration;
        public View btnAction;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            // The action button is looked up by the tv_action id and kept as a plain View, since
            // only its click is used.
            btnAction = itemView.findViewById(R.id.tv_action);
        }
    }
}
