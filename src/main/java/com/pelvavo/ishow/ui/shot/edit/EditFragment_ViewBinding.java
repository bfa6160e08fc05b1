/*
 * Binds the views of an inflated layout to fields of EditFragment and routes their clicks to its
 * handlers, using ButterKnife's Utils and DebouncingOnClickListener. The constructor looks up each
 * required view by id, casts it to the field's type and assigns it to the target. For each
 * clickable view it also keeps a private reference and installs a listener that forwards to
 * onViewClicked or onMusicViewClicked. unbind undoes this by clearing the target's fields,
 * detaching every listener and dropping the references. It is meant to be called once per binding;
 * a second call throws.
 */
package com.pelvavo.ishow.ui.shot.edit;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ui.shot.edit.music.AudioCutView;
import com.pelvavo.ishow.ui.shot.edit.music.SlideProgressView;
import com.pelvavo.ishow.ui.widget.beautify.BeautyPannel;

public class EditFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings are already cleared.
   */
  private EditFragment target;

  /**
   * Each private View field keeps a clickable view so unbind can still remove its listener after
   * the matching field on the target has been nulled.
   */
  private View flVideoView;

  private View layoutVideoCut;

  private View layoutMusicChoose;

  private View layoutCover;

  private View layoutBeautify;

  private View btnMusicPanelNone;

  private View btnMusicPanelLibrary;

  private View btnMusicPanelCut;

  private View panelMusic;

  private View panelMusicCut;

  private View ivCoverChosen;

  private View btnBack;

  private View btnOk;

  /**
   * source must contain every id below. findRequiredView throws IllegalStateException when an id
   * is missing, and castView throws when the view has a different type. The quoted description
   * string ends up in that message. If a lookup throws partway through, fields assigned before it
   * stay set on the target.
   */
  public EditFragment_ViewBinding(EditFragment target, View source) {
    this.target = target;

    // Reused as a scratch reference for each view that needs both a field and a click listener.
    View view;
    view = Utils.findRequiredView(source, R.id.edit_fl_video_view, "field 'editFlVideoView' and method 'onViewClicked'");
    target.editFlVideoView = Utils.castView(view, R.id.edit_fl_video_view, "field 'editFlVideoView'", FrameLayout.class);
    flVideoView = view;
    // DebouncingOnClickListener drops a click that arrives before the re-enable post from the
    // previous click has run. Its enabled flag is shared, so a quick second tap on any of these
    // views is ignored. The anonymous class captures target, which keeps the fragment reachable
    // from the view until unbind clears the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // baseline is bound as a plain View, with no cast and no listener.
    target.baseline = Utils.findRequiredView(source, R.id.baseline, "field 'baseline'");
    view = Utils.findRequiredView(source, R.id.layout_video_cut, "field 'layoutVideoCut' and method 'onViewClicked'");
    target.layoutVideoCut = Utils.castView(view, R.id.layout_video_cut, "field 'layoutVideoCut'", LinearLayout.class);
    layoutVideoCut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_music_choose, "field 'layoutMusicChoose' and method 'onViewClicked'");
    target.layoutMusicChoose = Utils.castView(view, R.id.layout_music_choose, "field 'layoutMusicChoose'", LinearLayout.class);
    layoutMusicChoose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_cover, "field 'layoutCover' and method 'onViewClicked'");
    target.layoutCover = Utils.castView(view, R.id.layout_cover, "field 'layoutCover'", LinearLayout.class);
    layoutCover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_beautify, "field 'layoutBeautify' and method 'onViewClicked'");
    target.layoutBeautify = Utils.castView(view, R.id.layout_beautify, "field 'layoutBeautify'", LinearLayout.class);
    layoutBeautify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one call. It is used for views that
    // get no click listener and so need no private reference.
    target.panelBase = Utils.findRequiredViewAsType(source, R.id.panel_base, "field 'panelBase'", ConstraintLayout.class);
    target.ivMusicPanelNone = Utils.findRequiredViewAsType(source, R.id.iv_music_panel_none, "field 'ivMusicPanelNone'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_music_panel_none, "field 'btnMusicPanelNone' and method 'onViewClicked'");
    target.btnMusicPanelNone = Utils.castView(view, R.id.btn_music_panel_none, "field 'btnMusicPanelNone'", LinearLayout.class);
    btnMusicPanelNone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvMusicLibrary = Utils.findRequiredViewAsType(source, R.id.tv_music_library, "field 'tvMusicLibrary'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_music_panel_library, "field 'btnMusicPanelLibrary' and method 'onViewClicked'");
    target.btnMusicPanelLibrary = Utils.castView(view, R.id.btn_music_panel_library, "field 'btnMusicPanelLibrary'", LinearLayout.class);
    btnMusicPanelLibrary = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivMusicPanelCut = Utils.findRequiredViewAsType(source, R.id.iv_music_panel_cut, "field 'ivMusicPanelCut'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_music_panel_cut, "field 'btnMusicPanelCut' and method 'onViewClicked'");
    target.btnMusicPanelCut = Utils.castView(view, R.id.btn_music_panel_cut, "field 'btnMusicPanelCut'", LinearLayout.class);
    btnMusicPanelCut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Both music panels forward to onMusicViewClicked rather than onViewClicked, so that handler
    // receives clicks made on the panel containers themselves.
    view = Utils.findRequiredView(source, R.id.panel_music, "field 'panelMusic' and method 'onMusicViewClicked'");
    target.panelMusic = Utils.castView(view, R.id.panel_music, "field 'panelMusic'", ConstraintLayout.class);
    panelMusic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMusicViewClicked(p0);
      }
    });
    target.tvMusicCutStart = Utils.findRequiredViewAsType(source, R.id.tv_music_cut_start, "field 'tvMusicCutStart'", TextView.class);
    target.tvMusicCutDuration = Utils.findRequiredViewAsType(source, R.id.tv_music_cut_duration, "field 'tvMusicCutDuration'", TextView.class);
    target.musicCutView = Utils.findRequiredViewAsType(source, R.id.music_cut_view, "field 'musicCutView'", AudioCutView.class);
    view = Utils.findRequiredView(source, R.id.panel_music_cut, "field 'panelMusicCut' and method 'onMusicViewClicked'");
    target.panelMusicCut = Utils.castView(view, R.id.panel_music_cut, "field 'panelMusicCut'", ConstraintLayout.class);
    panelMusicCut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMusicViewClicked(p0);
      }
    });
    target.panelBeauty = Utils.findRequiredViewAsType(source, R.id.panel_beauty, "field 'panelBeauty'", BeautyPannel.class);
    target.tvFilter = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'tvFilter'", TextView.class);
    // The chosen-cover image is clickable and goes through the same onViewClicked handler as the
    // buttons.
    view = Utils.findRequiredView(source, R.id.iv_cover_chosen, "field 'ivCoverChosen' and method 'onViewClicked'");
    target.ivCoverChosen = Utils.castView(view, R.id.iv_cover_chosen, "field 'ivCoverChosen'", ImageView.class);
    ivCoverChosen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rvThumbnail = Utils.findRequiredViewAsType(source, R.id.rv_thumbnail, "field 'rvThumbnail'", RecyclerView.class);
    target.layoutCoverBottom = Utils.findRequiredViewAsType(source, R.id.layout_cover_bottom, "field 'layoutCoverBottom'", ConstraintLayout.class);
    target.layoutThumbnail = Utils.findRequiredViewAsType(source, R.id.layout_thumbnail, "field 'layoutThumbnail'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
    btnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onViewClicked'");
    // btnOk is bound as a TextView and btnBack as an ImageView. Changing either widget in the
    // layout requires matching the class passed here and the field's type.
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", TextView.class);
    btnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.layoutTop = Utils.findRequiredViewAsType(source, R.id.layout_top, "field 'layoutTop'", ConstraintLayout.class);
    // Last binding; when the constructor returns, every field on the target is non-null.
    target.slideProgressView = Utils.findRequiredViewAsType(source, R.id.slide_progress_view, "field 'slideProgressView'", SlideProgressView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the fragment's fields can still be cleared after this.target is nulled.
    EditFragment target = this.target;
    // A second call to unbind ends here with an exception instead of failing on the nulled
    // references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are nulled so the fragment no longer references these views once
    // its view hierarchy is gone.
    target.editFlVideoView = null;
    target.baseline = null;
    target.layoutVideoCut = null;
    target.layoutMusicChoose = null;
    target.layoutCover = null;
    target.layoutBeautify = null;
    target.panelBase = null;
    target.ivMusicPanelNone = null;
    target.btnMusicPanelNone = null;
    target.tvMusicLibrary = null;
    target.btnMusicPanelLibrary = null;
    target.ivMusicPanelCut = null;
    target.btnMusicPanelCut = null;
    target.panelMusic = null;
    target.tvMusicCutStart = null;
    target.tvMusicCutDuration = null;
    target.musicCutView = null;
    target.panelMusicCut = null;
    target.panelBeauty = null;
    target.tvFilter = null;
    target.ivCoverChosen = null;
    target.rvThumbnail = null;
    target.layoutCoverBottom = null;
    target.layoutThumbnail = null;
    target.btnBack = null;
    target.btnOk = null;
    target.layoutTop = null;
    target.slideProgressView = null;

    // Removing each listener breaks the reference from the view back to the fragment held by the
    // anonymous listener. The private reference is then dropped.
    flVideoView.setOnClickListener(null);
    flVideoView = null;
    layoutVideoCut.setOnClickListener(null);
    layoutVideoCut = null;
    layoutMusicChoose.setOnClickListener(null);
    layoutMusicChoose = null;
    layoutCover.setOnClickListener(null);
    layoutCover = null;
    layoutBeautify.setOnClickListener(null);
    layoutBeautify = null;
    btnMusicPanelNone.setOnClickListener(null);
    btnMusicPanelNone = null;
    btnMusicPanelLibrary.setOnClickListener(null);
    btnMusicPanelLibrary = null;
    btnMusicPanelCut.setOnClickListener(null);
    btnMusicPanelCut = null;
    panelMusic.setOnClickListener(null);
    panelMusic = null;
    panelMusicCut.setOnClickListener(null);
    panelMusicCut = null;
    ivCoverChosen.setOnClickListener(null);
    ivCoverChosen = null;
    btnBack.setOnClickListener(null);
    btnBack = null;
    btnOk.setOnClickListener(null);
    btnOk = null;
  }
}
