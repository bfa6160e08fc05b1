/*
 * Binds CutFragment's views to its fields and routes clicks on nine of them to onViewClicked, then
 * undoes both in unbind. The constructor looks each view up by id in the inflated root; a missing
 * or wrongly typed view makes the bind fail with an error naming the field. Views that get a click
 * listener are also kept in this object's own fields, so unbind can still remove those listeners
 * after it has nulled the fragment's fields. ButterKnife.bind in CutFragment.onCreateView creates
 * this object, and CutFragment.onDestroyView calls unbind through the returned Unbinder.
 */
package com.pelvavo.ishow.ui.shot.cut;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ui.shot.cut.split.SplitView;
import com.pelvavo.ishow.ui.shot.subtitle.common.videotimeline.VideoProgressView;

public class CutFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value is how a second unbind call is detected.
   */
  private CutFragment target;

  /**
   * Copies of the clickable views, kept because the fragment's matching fields are nulled before
   * the listeners are removed.
   */
  private View playBtnClickView;
  private View subtitleBtnClickView;
  private View reverseBtnClickView;
  private View cutBtnClickView;
  private View rotateBtnClickView;
  private View modeCutterBtnClickView;
  private View modeSplitBtnClickView;
  private View backBtnClickView;
  private View okBtnClickView;

  /**
   * Every lookup runs at bind time, so all these ids must exist in the inflated layout before
   * onViewCreated touches any field.
   */
  public CutFragment_ViewBinding(final CutFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: fetched once as a plain View, then cast to the field's type
    // and also given the click listener.
    View view;
    target.bottomLineCutter = Utils.findRequiredView(source, R.id.bottom_line_cutter, "field 'bottomLineCutter'");
    target.bottomLineSplit = Utils.findRequiredView(source, R.id.bottom_line_split, "field 'bottomLineSplit'");
    target.baseline = Utils.findRequiredView(source, R.id.baseline, "field 'baseline'");
    // Also checks the view's type, failing with the quoted field name if it isn't a FrameLayout.
    target.cutFlVideoView = Utils.findRequiredViewAsType(source, R.id.cut_fl_video_view, "field 'cutFlVideoView'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_play, "field 'btnPlay' and method 'onViewClicked'");
    target.btnPlay = Utils.castView(view, R.id.btn_play, "field 'btnPlay'", ImageView.class);
    playBtnClickView = view;
    // Butterknife's debouncing listener ignores further clicks until the main thread's next pass,
    // so a quick double tap on play is handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view on; onViewClicked switches on its id.
        target.onViewClicked(p0);
      }
    });
    target.seekbarCut = Utils.findRequiredViewAsType(source, R.id.seekbar_cut, "field 'seekbarCut'", SeekBar.class);
    target.tvPlayTime = Utils.findRequiredViewAsType(source, R.id.tv_play_time, "field 'tvPlayTime'", TextView.class);
    target.tvDurationCut = Utils.findRequiredViewAsType(source, R.id.tv_duration_cut, "field 'tvDurationCut'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_subtitle, "field 'btnSubtitle' and method 'onViewClicked'");
    target.btnSubtitle = Utils.castView(view, R.id.btn_subtitle, "field 'btnSubtitle'", LinearLayout.class);
    subtitleBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reverse, "field 'btnReverse' and method 'onViewClicked'");
    target.btnReverse = Utils.castView(view, R.id.btn_reverse, "field 'btnReverse'", LinearLayout.class);
    reverseBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cut, "field 'btnCut' and method 'onViewClicked'");
    target.btnCut = Utils.castView(view, R.id.btn_cut, "field 'btnCut'", LinearLayout.class);
    cutBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.layoutBase = Utils.findRequiredViewAsType(source, R.id.layout_base, "field 'layoutBase'", ConstraintLayout.class);
    // Bound without a click listener, as are layoutVideo and the other plain layouts.
    target.layoutSubtitle = Utils.findRequiredViewAsType(source, R.id.layout_subtitle, "field 'layoutSubtitle'", ConstraintLayout.class);
    target.tvCutterInfo = Utils.findRequiredViewAsType(source, R.id.tv_cutter_info, "field 'tvCutterInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_rotate, "field 'btnRotate' and method 'onViewClicked'");
    target.btnRotate = Utils.castView(view, R.id.btn_rotate, "field 'btnRotate'", ImageView.class);
    rotateBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.videoProgressView = Utils.findRequiredViewAsType(source, R.id.video_progress_view, "field 'videoProgressView'", VideoProgressView.class);
    target.layoutVideo = Utils.findRequiredViewAsType(source, R.id.layout_video, "field 'layoutVideo'", RelativeLayout.class);
    target.layoutModeCut = Utils.findRequiredViewAsType(source, R.id.layout_mode_cut, "field 'layoutModeCut'", ConstraintLayout.class);
    target.splitView = Utils.findRequiredViewAsType(source, R.id.split_view, "field 'splitView'", SplitView.class);
    view = Utils.findRequiredView(source, R.id.btn_mode_cutter, "field 'btnModeCutter' and method 'onViewClicked'");
    target.btnModeCutter = Utils.castView(view, R.id.btn_mode_cutter, "field 'btnModeCutter'", TextView.class);
    modeCutterBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mode_split, "field 'btnModeSplit' and method 'onViewClicked'");
    target.btnModeSplit = Utils.castView(view, R.id.btn_mode_split, "field 'btnModeSplit'", TextView.class);
    modeSplitBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.layoutModes = Utils.findRequiredViewAsType(source, R.id.layout_modes, "field 'layoutModes'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
    backBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onViewClicked'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", TextView.class);
    okBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CutFragment target = this.target;
    // unbind may run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that the check above fails on any later call.
    this.target = null;

    // After this the fragment holds no references to the destroyed view hierarchy.
    target.bottomLineCutter = null;
    target.bottomLineSplit = null;
    target.baseline = null;
    target.cutFlVideoView = null;
    target.btnPlay = null;
    target.seekbarCut = null;
    target.tvPlayTime = null;
    target.tvDurationCut = null;
    target.btnSubtitle = null;
    target.btnReverse = null;
    target.btnCut = null;
    target.layoutBase = null;
    target.layoutSubtitle = null;
    target.tvCutterInfo = null;
    target.btnRotate = null;
    target.videoProgressView = null;
    target.layoutVideo = null;
    target.layoutModeCut = null;
    target.splitView = null;
    target.btnModeCutter = null;
    target.btnModeSplit = null;
    target.layoutModes = null;
    target.btnBack = null;
    target.btnOk = null;

    // Listeners are removed through the copies kept here, since the fragment's own fields are
    // already null.
    playBtnClickView.setOnClickListener(null);
    playBtnClickView = null;
    subtitleBtnClickView.setOnClickListener(null);
    subtitleBtnClickView = null;
    reverseBtnClickView.setOnClickListener(null);
    reverseBtnClickView = null;
    cutBtnClickView.setOnClickListener(null);
    cutBtnClickView = null;
    rotateBtnClickView.setOnClickListener(null);
    rotateBtnClickView = null;
    modeCutterBtnClickView.setOnClickListener(null);
    modeCutterBtnClickView = null;
    modeSplitBtnClickView.setOnClickListener(null);
    modeSplitBtnClickView = null;
    backBtnClickView.setOnClickListener(null);
    backBtnClickView = null;
    okBtnClickView.setOnClickListener(null);
    okBtnClickView = null;
  }
}
