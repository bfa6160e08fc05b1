/*
 * Shows a list of message records as rows with avatar, nickname, publish time, title and a cover
 * image. Tapping the avatar opens the sender's user page, and tapping the cover opens the video
 * named by the record's ext data. Binding the last row asks the presenter to load more, so setList
 * and setPresenter must both be called before rows are bound.
 */
package com.pelvavo.ishow.ui.main.message.obj;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.network.response.MessageBean;
import com.pelvavo.ishow.util.ImageHelper;
import com.pelvavo.ishow.util.Router;

import java.util.List;

public class MsgObjectAdapter extends RecyclerView.Adapter<MsgObjectAdapter.ViewHolder> {

    /**
     * Held by reference; setList does not notify the RecyclerView, so the caller must trigger a
     * refresh after replacing it.
     */
    private List<MessageBean> list;
    private MsgObjectContract.MsgObjectPresenter presenter;
    /**
     * Used only at click time, to get the host activity for routing to a user page.
     */
    private Fragment fragment;

    public void setPresenter(MsgObjectContract.MsgObjectPresenter presenter) {
        this.presenter = presenter;
    }

    public void setList(List<MessageBean> list) {
        this.list = list;
    }

    public MsgObjectAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.new_item_msg_obj, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // bean is captured by both click listeners, so each bind replaces a recycled holder's
        // listeners with ones for the new record.
        MessageBean bean = list.get(position);
        ImageHelper.INSTANCE.bindImage(holder.imgAvatar, bean.getAvatar());
        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.INSTANCE.goUser(fragment.getActivity(), bean.getUserIdCode());
            }
        });
        holder.txtUser.setText(bean.getNickname());
        holder.txtTime.setText(bean.getPublishTime());
        holder.txtContent.setText(bean.getTitle());
        // Without ext data the cover is bound with null, and the cover click below then does
        // nothing.
        ImageHelper.INSTANCE.bindImage(holder.imgCover, bean.getExt() != null ? bean.getExt().getFrontCover() : null);
        holder.imgCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bean.getExt() != null) {
                    Router.INSTANCE.goSingleVideo(view.getContext(), bean.getExt().getExtObjectIdCode());
                }
            }
        });
        // With 20 items, binding position 19 calls loadMore; it fires again each time that row is
        // rebound, for example after scrolling away and back.
        if (position == list.size() - 1) { // 最后一项，加载更多
            presenter.loadMore();
        }
    }

    @Override
    public int getItemCount() {
        // A list not yet set yields zero rows, so onBindViewHolder is not reached before setList.
        return list != null ? list.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgAvatar;

        TextView txtUser;

        TextView txtTime;

        TextView txtContent;

        ImageView imgCover;

        public ViewHolder(View view) {
            super(view);
            imgAvatar = view.findViewById(R.id.img_avatar);
            txtUser = view.findViewById(R.id.txt_user);
            txtTime = view.findViewById(R.id.txt_time);
            txtContent = view.findViewById(R.id.txt_content);
            imgCover = view.findViewById(R.id.img_cover);
        }

    }
}
