/*
 * Wires the views of a ShareFragment layout into the fragment's fields and sends their clicks to
 * its handlers, using Butter Knife. The constructor looks up fifteen required views under the
 * source view. The close button and five share targets forward clicks to onViewClicked, six
 * bottom-row items forward to onBottomViewClicked, and layoutAction, ivFav and layoutShare are
 * only assigned. Each clickable view is also kept in a private field so unbind can detach its
 * listener later. unbind clears the fragment's fields and those listeners, and a second call
 * throws.
 */
package com.pelvavo.ishow.ui.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvavo.ishow.R;

/**
 * Holds the bound fragment and the twelve clickable views from construction until unbind.
 */
public class ShareFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null value here marks the bindings as already cleared.
   */
  private ShareFragment target;

  /**
   * Kept only so unbind can remove the click listener from btnClose; each following view field
   * pairs with one clickable view in the same way.
   */
  private View view2131230826;

  private View view2131231122;

  private View view2131231134;

  private View view2131231127;

  private View view2131231129;

  private View view2131231133;

  private View view2131231106;

  private View view2131231120;

  private View view2131231118;

  private View view2131231117;

  private View view2131231119;

  private View view2131231121;

  /**
   * source is the root view to search. Every lookup here is required, so Utils.findRequiredView
   * throws if the layout lacks one of the ids, and castView throws if the view is not of the
   * expected class; the description strings only feed those error messages.
   */
  public ShareFragment_ViewBinding(final ShareFragment target, View source) {
    this.target = target;

    // Reused for each view that also needs a listener, so one reference can be cast into the
    // field, stored for unbind and given the listener.
    View view;
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onViewClicked'");
    target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", ImageView.class);
    view2131230826 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so a rapid double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the clicked view on, so onViewClicked has to tell the close button and the five
        // share targets apart by itself.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_wechat, "field 'shareWechat' and method 'onViewClicked'");
    target.shareWechat = Utils.castView(view, R.id.share_wechat, "field 'shareWechat'", RelativeLayout.class);
    view2131231122 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_circle, "field 'shareCircle' and method 'onViewClicked'");
    target.shareCircle = Utils.castView(view, R.id.share_circle, "field 'shareCircle'", RelativeLayout.class);
    view2131231134 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_qq, "field 'shareQq' and method 'onViewClicked'");
    target.shareQq = Utils.castView(view, R.id.share_qq, "field 'shareQq'", RelativeLayout.class);
    view2131231127 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_qzone, "field 'shareQzone' and method 'onViewClicked'");
    target.shareQzone = Utils.castView(view, R.id.share_qzone, "field 'shareQzone'", RelativeLayout.class);
    view2131231129 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_weibo, "field 'shareWeibo' and method 'onViewClicked'");
    target.shareWeibo = Utils.castView(view, R.id.share_weibo, "field 'shareWeibo'", RelativeLayout.class);
    view2131231133 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // layoutAction has no click handler, so it is bound directly by type and is not stored for
    // unbind.
    target.layoutAction = Utils.findRequiredViewAsType(source, R.id.layout_action, "field 'layoutAction'", LinearLayout.class);
    // From here on, the bottom-row items route to onBottomViewClicked instead of onViewClicked,
    // and the same handler receives all six of them.
    view = Utils.findRequiredView(source, R.id.layout_dislike, "field 'layoutDislike' and method 'onBottomViewClicked'");
    target.layoutDislike = Utils.castView(view, R.id.layout_dislike, "field 'layoutDislike'", RelativeLayout.class);
    view2131231106 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_report, "field 'layoutReport' and method 'onBottomViewClicked'");
    target.layoutReport = Utils.castView(view, R.id.layout_report, "field 'layoutReport'", RelativeLayout.class);
    view2131231120 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_fav, "field 'layoutFav' and method 'onBottomViewClicked'");
    target.layoutFav = Utils.castView(view, R.id.layout_fav, "field 'layoutFav'", RelativeLayout.class);
    view2131231118 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_copy_link, "field 'layoutCopyLink' and method 'onBottomViewClicked'");
    target.layoutCopyLink = Utils.castView(view, R.id.layout_copy_link, "field 'layoutCopyLink'", RelativeLayout.class);
    view2131231117 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_qrcode, "field 'layoutQrcode' and method 'onBottomViewClicked'");
    target.layoutQrcode = Utils.castView(view, R.id.layout_qrcode, "field 'layoutQrcode'", RelativeLayout.class);
    view2131231119 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomViewClicked(v);
      }
    });
    // ivFav gets no listener; its place in the sequence has no effect because each lookup is
    // independent of the others.
    target.ivFav = Utils.findRequiredViewAsType(source, R.id.iv_fav, "field 'ivFav'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_delete, "field 'layoutDelete' and method 'onBottomViewClicked'");
    target.layoutDelete = Utils.castView(view, R.id.layout_delete, "field 'layoutDelete'", RelativeLayout.class);
    view2131231121 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomViewClicked(v);
      }
    });
    // This is the last plain lookup, and after it every field that unbind clears has been set.
    target.layoutShare = Utils.findRequiredViewAsType(source, R.id.layout_share, "field 'layoutShare'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ShareFragment target = this.target;
    // Guards against a second unbind, when the stored view fields would already be null and the
    // listener calls below would fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the other fields are released, so any later call hits the guard above.
    this.target = null;

    // Dropping the fragment's view references lets the views be collected once the layout is gone,
    // even if the fragment object lives on.
    target.btnClose = null;
    target.shareWechat = null;
    target.shareCircle = null;
    target.shareQq = null;
    target.shareQzone = null;
    target.shareWeibo = null;
    target.layoutAction = null;
    target.layoutDislike = null;
    target.layoutReport = null;
    target.layoutFav = null;
    target.layoutCopyLink = null;
    target.layoutQrcode = null;
    target.ivFav = null;
    target.layoutDelete = null;
    target.layoutShare = null;

    // Removing the listeners breaks the path from each view back to the fragment through the
    // anonymous listeners, which capture target.
    view2131230826.setOnClickListener(null);
    view2131230826 = null;
    view2131231122.setOnClickListener(null);
    view2131231122 = null;
    view2131231134.setOnClickListener(null);
    view2131231134 = null;
    view2131231127.setOnClickListener(null);
    view2131231127 = null;
    view2131231129.setOnClickListener(null);
    view2131231129 = null;
    view2131231133.setOnClickListener(null);
    view2131231133 = null;
    view2131231106.setOnClickListener(null);
    view2131231106 = null;
    view2131231120.setOnClickListener(null);
    view2131231120 = null;
    view2131231118.setOnClickListener(null);
    view2131231118 = null;
    view2131231117.setOnClickListener(null);
    view2131231117 = null;
    view2131231119.setOnClickListener(null);
    view2131231119 = null;
    view2131231121.setOnClickListener(null);
    view2131231121 = null;
  }
}
