/*
 * Connects a CommentFragment to its inflated layout. The constructor looks up each view by id,
 * stores it in the fragment's field, and attaches debounced click listeners that forward to the
 * fragment's onViewClicked(View). unbind reverses this once: it clears the fragment's fields and
 * detaches the listeners. The target and the two clickable views are the state shared between the
 * constructor and unbind.
 */
package com.pelvavo.ishow.ui.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvavo.ishow.R;

public class CommentFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value marks the binding as already
     * released.
     */
    private CommentFragment target;

    /**
     * The close button and the input row are kept here so unbind can remove their listeners after
     * the fragment's own fields are cleared.
     */
    private View btnCommentCloseView;
    private View layoutInputView;

    public CommentFragment_ViewBinding(final CommentFragment target, View source) {
        this.target = target;

        target.txtCommentTitle = Utils.findRequiredViewAsType(source, R.id.txt_comment_title, "field 'txtCommentTitle'", TextView.class);
        // findRequiredView fails if the id is missing, so every listed view must exist in the
        // layout passed as source.
        View view = Utils.findRequiredView(source, R.id.btn_comment_close, "field 'btnCommentClose' and method 'onViewClicked'");
        target.btnCommentClose = Utils.castView(view, R.id.btn_comment_close, "field 'btnCommentClose'", ImageView.class);
        btnCommentCloseView = view;
        // Both clickable views reach the same onViewClicked, which receives the clicked view so it
        // can tell them apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.layoutTop = Utils.findRequiredViewAsType(source, R.id.layout_top, "field 'layoutTop'", RelativeLayout.class);
        target.recyclerViewComments = Utils.findRequiredViewAsType(source, R.id.recycler_view_comments, "field 'recyclerViewComments'", RecyclerView.class);
        target.txtCommentInput = Utils.findRequiredViewAsType(source, R.id.txt_comment_input, "field 'txtCommentInput'", TextView.class);
        target.layoutCommentInput = Utils.findRequiredViewAsType(source, R.id.layout_comment_input, "field 'layoutCommentInput'", LinearLayout.class);
        target.btnAt = Utils.findRequiredViewAsType(source, R.id.btn_at, "field 'btnAt'", ImageView.class);
        target.btnEmoji = Utils.findRequiredViewAsType(source, R.id.btn_emoji, "field 'btnEmoji'", ImageView.class);
        target.btnInputSend = Utils.findRequiredViewAsType(source, R.id.btn_input_send, "field 'btnInputSend'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layout_input, "field 'layoutInput' and method 'onViewClicked'");
        target.layoutInput = Utils.castView(view, R.id.layout_input, "field 'layoutInput'", LinearLayout.class);
        layoutInputView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
    }

    @Override
    public void unbind() {
        CommentFragment target = this.target;
        // A second unbind throws instead of running twice, because target was nulled on the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtCommentTitle = null;
        target.btnCommentClose = null;
        target.layoutTop = null;
        target.recyclerViewComments = null;
        target.txtCommentInput = null;
        target.layoutCommentInput = null;
        target.btnAt = null;
        target.btnEmoji = null;
        target.btnInputSend = null;
        target.layoutInput = null;
        target.tvNoData = null;

        // Listeners can still be removed here because the binding kept its own references to these
        // views.
        btnCommentCloseView.setOnClickListener(null);
        btnCommentCloseView = null;
        layoutInputView.setOnClickListener(null);
        layoutInputView = null;
    }
}
