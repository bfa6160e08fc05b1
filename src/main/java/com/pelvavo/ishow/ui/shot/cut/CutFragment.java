/*
 * Drives the video trim screen: it shows the shared editor's preview in a frame, plays the
 * selected time range, and switches between a base layout, a range-slider cutter mode and a split
 * mode. The trim state (start and end times, reverse flag, split points) lives in EditorWrapper
 * and is read back each time the screen is shown. resume() runs showBase, initVideoEditor,
 * restartPlay and bindData in that order, so the preview view and listener are attached before
 * playback starts and the timeline is rebuilt from current thumbnails. Playback state is tracked
 * locally in currentState and mirrored in the play button icon.
 */
package com.pelvavo.ishow.ui.shot.cut;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil;
import com.pelvavo.ishow.ui.base.BackPressedFragment;
import com.pelvavo.ishow.ui.shot.ShotActivity;
import com.pelvavo.ishow.ui.shot.cut.sort.SortEvent;
import com.pelvavo.ishow.ui.shot.cut.split.SplitView;
import com.pelvavo.ishow.ui.shot.edit.EditorWrapper;
import com.pelvavo.ishow.ui.shot.subtitle.TCVideoEffectActivity;
import com.pelvavo.ishow.ui.shot.subtitle.common.videotimeline.RangeSliderViewContainer;
import com.pelvavo.ishow.ui.shot.subtitle.common.videotimeline.VideoProgressController;
import com.pelvavo.ishow.ui.shot.subtitle.common.videotimeline.VideoProgressView;
import com.pelvavo.ishow.util.DisplayUtils;
import com.pelvavo.ishow.util.TimeUtil;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 功能描述：视频剪切
 */
public class CutFragment extends BackPressedFragment {

    private static final String TAG="CutFragment";

    @BindView(R.id.bottom_line_cutter)
    View bottomLineCutter;

    @BindView(R.id.bottom_line_split)
    View bottomLineSplit;

    /**
     * Spacer whose height onViewCreated sets to the status bar height.
     */
    @BindView(R.id.baseline)
    View baseline;

    @BindView(R.id.cut_fl_video_view)
    FrameLayout cutFlVideoView;

    /**
     * Returned by ButterKnife.bind and released in onDestroyView; releasing it nulls every bound
     * view field below.
     */
    Unbinder unbinder;

    @BindView(R.id.btn_play)
    ImageView btnPlay;


    @BindView(R.id.seekbar_cut)
    SeekBar seekbarCut;

    @BindView(R.id.tv_play_time)
    TextView tvPlayTime;

    @BindView(R.id.tv_duration_cut)
    TextView tvDurationCut;

    @BindView(R.id.btn_subtitle)
    LinearLayout btnSubtitle;

    @BindView(R.id.btn_reverse)
    LinearLayout btnReverse;

    @BindView(R.id.btn_cut)
    LinearLayout btnCut;

    @BindView(R.id.layout_base)
    ConstraintLayout layoutBase;

    @BindView(R.id.layout_subtitle)
    ConstraintLayout layoutSubtitle;

    @BindView(R.id.tv_cutter_info)
    TextView tvCutterInfo;

    @BindView(R.id.btn_rotate)
    ImageView btnRotate;

    @BindView(R.id.btn_back)
    ImageView btnBack;

    @BindView(R.id.btn_ok)
    TextView btnOk;

    @BindView(R.id.video_progress_view)
    VideoProgressView videoProgressView;

    @BindView(R.id.layout_video)
    RelativeLayout layoutVideo;

    @BindView(R.id.layout_mode_cut)
    ConstraintLayout layoutModeCut;

    /**
     * Visible only in split mode: showSplit pauses playback and previews a frame, and leaving
     * split mode through showBase or showCutter restarts the trim range.
     */
    @BindView(R.id.split_view)
    SplitView splitView;

    @BindView(R.id.btn_mode_cutter)
    TextView btnModeCutter;

    @BindView(R.id.btn_mode_split)
    TextView btnModeSplit;

    /**
     * Holds the cutter and split mode tabs; visible in either mode and hidden whenever the base
     * layout is shown.
     */
    @BindView(R.id.layout_modes)
    ConstraintLayout layoutModes;

    //播放相关
    private int currentState;//播放状态：1 播放中，3 暂停，4 停止

    /**
     * Replaced on every bindData; the previous instance is kept only long enough to detach its
     * range slider.
     */
    private VideoProgressController videoProgressController;

    private RangeSliderViewContainer sliderViewContainer;

    //播放时间
    private long playTime;

    //旋转
    private int rotation = 0;

    /**
     * Mirrors the last onHiddenChanged value so onResume does not restart playback while the
     * fragment is hidden.
     */
    private boolean hidden = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.new_frag_cut, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Pushes the content below the spacer down by the status bar height in pixels.
        int statusBarHeight = DisplayUtils.INSTANCE.getStatusBarHeightPx(getContext());
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) baseline.getLayoutParams();
        layoutParams.height = statusBarHeight;
        baseline.setLayoutParams(layoutParams);

        seekbarCut.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Until the first progress callback arrives, the play-time label shows the full video
        // duration.
        tvPlayTime.setText(TimeUtil.INSTANCE.millsecondToMinuteSecond(EditorWrapper.getInstance().getVideoInfo().duration));

    }

    /**
     * Rebuilds the thumbnail strip and a fresh range slider from EditorWrapper, so it must run
     * after the thumbnails for cutting have been produced.
     */
    private void initProgressView(){
        int videoProgressViewWidth = DisplayUtils.INSTANCE.getScreenWidthPx(getContext());
        videoProgressView.setViewWidth(videoProgressViewWidth);
        List<EditorWrapper.ThumbnailInfo> infoList = EditorWrapper.getInstance().getThumbnailListCut();
        // Only the bitmaps are passed to the strip; the list keeps thumbnail order.
        List<Bitmap> bitmapList = new ArrayList<>(infoList.size());

        for (int i = 0; i < infoList.size(); i++) {
            bitmapList.add(infoList.get(i).bitmap);
        }
        videoProgressView.setThumbnailData(bitmapList);
        TXVideoEditConstants.TXVideoInfo videoInfo = EditorWrapper.getInstance().getVideoInfo();
        // Detaches the old slider from the old controller before a replacement is built on the
        // same progress view.
        if (videoProgressController != null && sliderViewContainer != null) {
            videoProgressController.removeRangeSliderView(sliderViewContainer);
        }
        videoProgressController = new VideoProgressController(videoInfo.duration);
        videoProgressController.setVideoProgressView(videoProgressView);
        videoProgressController.setVideoProgressSeekListener(new VideoProgressController.VideoProgressSeekListener() {
            @Override
            public void onVideoProgressSeek(long currentTimeMs) {

            }

            @Override
            public void onVideoProgressSeekFinish(long currentTimeMs) {

            }
        });
        videoProgressController.setVideoProgressDisplayWidth(videoProgressViewWidth);
        sliderViewContainer = new RangeSliderViewContainer(getContext());
        // The slider starts out covering the whole video: start 0, with end and maximum both equal
        // to the duration.
        sliderViewContainer.init(videoProgressController, 0, videoInfo.duration, videoInfo.duration);
        sliderViewContainer.setDurationChangeListener(new RangeSliderViewContainer.OnDurationChangeListener() {
            @Override
            public void onDurationChange(long start, long end) {
                // Writes the new range into the shared EditorWrapper, where startPlay(),
                // updateCutterInfo and later screens read it.
                EditorWrapper.getInstance().setStartTime(start);
                EditorWrapper.getInstance().setEndTime(end);
                updateCutterInfo();
                // Plays just the newly chosen range so the user previews the trim at once.
                startPlay(start,end);
                clickAnalytics("cutDone");
            }
        });
        videoProgressController.addRangeSliderView(sliderViewContainer);
        videoProgressController.setCurrentTimeMs(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is not restarted here; onHiddenChanged(false) does that when it is
        // shown again.
        if(!hidden) {
            resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops rather than pauses, so the next resume() starts again from the trim start.
        stopPlay();
    }

    private void quit() {
        // Back from the base layout leaves the screen; back from either mode only returns to the
        // base layout.
        if (layoutBase.getVisibility() == View.VISIBLE) {
            ((ShotActivity) getActivity()).backToEdit();
        } else {
            showBase();
        }
    }

    /**
     * 隐藏或者显示
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        this.hidden = hidden;
        // Hiding stops playback and clears the split view but keeps the split point list; showing
        // clears both and rebuilds through resume().
        if (hidden) {
            stopPlay();
            splitView.clear();
        } else {
            // Split points are dropped before rebuilding, so split mode starts with none each time
            // the screen is shown.
            clear();
            resume();
        }
    }


    private void clear(){
        EditorWrapper.getInstance().getSplitPointList().clear();
        splitView.clear();
    }

    private void resume(){
        showBase();
        initVideoEditor();
        restartPlay();
        bindData();

    }
    private void updateCutterInfo() {
        // Integer division truncates to whole seconds: start 2000 ms and end 14500 ms give 12500 /
        // 1000 = 12.
        long duration = (EditorWrapper.getInstance().getEndTime() - EditorWrapper.getInstance().getStartTime())/1000;
        tvCutterInfo.setText("已选取" + duration + "秒");
    }

    private void bindData() {
        tvDurationCut.setText(TimeUtil.INSTANCE.millsecondToMinuteSecond(EditorWrapper.getInstance().getVideoInfo().duration));
        initProgressView();
        updateCutterInfo();
        splitView.bindData();
    }


    /**
     * Leaving a mode returns here; playback is restarted or resumed unless the user had paused it.
     */
    private void showBase() {
        layoutBase.setVisibility(View.VISIBLE);
        layoutModes.setVisibility((View.GONE));
        layoutModeCut.setVisibility(View.GONE);
        // Split mode paused the editor, so leaving it replays the trim range from its start.
        if(splitView.getVisibility() == View.VISIBLE){
            startPlay();
        }
        splitView.setVisibility(View.GONE);
        // Resumes the editor unless the user paused it; after the startPlay just above, the state
        // is 1 and this branch is taken too.
        if (currentState != 3) {
            EditorWrapper.getEditor().resumePlay();
        }
    }

    @Override
    public boolean onBackPressed() {
        quit();
        return true;
    }


    /**
     * 初始化编辑器
     */
    private void initVideoEditor() {
        //初始化播放器并且绑定播放预览控件
        EditorWrapper.getEditor().setTXVideoPreviewListener(previewListener);
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        // The editor renders its preview into this frame; initWithPreview must run before any
        // startPlay.
        param.videoView = cutFlVideoView;
        param.renderMode = 2;
        EditorWrapper.getEditor().initWithPreview(param);
    }


    private void startPlay(long startTime, long endTime) {

        EditorWrapper.getEditor().startPlayFromTime(startTime, endTime);
        // State 1 means playing; the icon then shows pause as the next action.
        currentState = 1;
        btnPlay.setImageResource(R.drawable.pause);
    }

    private void startPlay() {
        startPlay(EditorWrapper.getInstance().getStartTime(),EditorWrapper.getInstance().getEndTime());
    }

    private void restartPlay() {
        stopPlay();
        startPlay();
    }

    private void stopPlay() {
        // currentState starts at 0, so the first restartPlay skips the editor stop call; states 1
        // to 4 all stop and mark the state 4.
        if(currentState == 2 ||
                currentState == 1 ||
                currentState == 4 ||
                currentState == 3) {
            EditorWrapper.getEditor().stopPlay();
            currentState = 4;
            btnPlay.setImageResource(R.drawable.play);
        }
    }


    private void pauseOrResume() {
        // Any state other than 3, including stopped, takes the pause branch and sets state 3.
        if (currentState == 3) {
            EditorWrapper.getEditor().resumePlay();
            currentState = 1;
            btnPlay.setImageResource(R.drawable.pause);
        } else {
            EditorWrapper.getEditor().pausePlay();
            currentState = 3;
            btnPlay.setImageResource(R.drawable.play);
        }
    }

    /**
     * 视频播放监听器
     */
    private TXVideoEditer.TXVideoPreviewListener previewListener = new TXVideoEditer.TXVideoPreviewListener() {
        @Override
        public void onPreviewProgress(int time) {
            // The callback time is treated as microseconds: dividing by 1000 gives the
            // milliseconds the formatter expects.
            playTime = time / 1000;
            tvPlayTime.setText(TimeUtil.INSTANCE.millsecondToMinuteSecond(playTime));
            // Converts to a 0–100 percentage of the whole video: 5,000,000 microseconds into a
            // 20,000 ms video gives 5,000,000 / 200,000 = 25.
            int progress = (int) (((time / ((int) EditorWrapper.getInstance().getVideoInfo().duration * 10))));
            seekbarCut.setProgress(progress);

        }

        @Override
        public void onPreviewFinished() {
            // Loops playback: reaching the end of the range stops and replays from the trim start.
            restartPlay();
        }
    };

    /**
     * Shows the cutter mode tab with its underline and range slider; replays the range if it comes
     * straight from split mode.
     */
    private void showCutter() {
        if(splitView.getVisibility() == View.VISIBLE){
            startPlay();
        }
        splitView.setVisibility(View.GONE);
        layoutBase.setVisibility(View.GONE);
        bottomLineSplit.setVisibility(View.GONE);
        layoutModes.setVisibility((View.VISIBLE));
        layoutModeCut.setVisibility(View.VISIBLE);
        bottomLineCutter.setVisibility(View.VISIBLE);
    }

    private void showSplit() {
        layoutBase.setVisibility(View.GONE);
        layoutModes.setVisibility((View.VISIBLE));
        layoutModeCut.setVisibility(View.GONE);
        bottomLineCutter.setVisibility(View.GONE);
        bottomLineSplit.setVisibility(View.VISIBLE);
        splitView.setVisibility(View.VISIBLE);
        // Pauses before the split view draws its preview frame.
        EditorWrapper.getEditor().pausePlay();
        splitView.previewFrame();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a SortEvent posted while stopped is not
        // received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSorted(SortEvent sortEvent){
        // After a reorder the screen is rebuilt the same way as when it is shown again: split
        // points cleared, editor and timeline reinitialised.
        clear();
        resume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls all bound views; any method that touches them must not run after this.
        unbinder.unbind();
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            long totalTime = EditorWrapper.getInstance().getVideoInfo().duration;
            //seek到指定的位置播放
            long startTime = progress * totalTime / 100;
            // Plays from the seek point to the end of the whole video, not to the trim end.
            startPlay(startTime,totalTime);
        }
    };

    @OnClick({R.id.btn_play, R.id.btn_subtitle, R.id.btn_reverse, R.id.btn_cut, R.id.btn_mode_cutter, R.id.btn_mode_split, R.id.btn_back, R.id.btn_ok,R.id.btn_rotate})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_play:
                pauseOrResume();
                break;
            case R.id.btn_subtitle:
                Intent intent=new Intent(getContext(), TCVideoEffectActivity.class);
                startActivity(intent);
                clickAnalytics("subtext");
                break;
            case R.id.btn_rotate:
                // Steps the rotation 0, 90, 180, 270 and back to 0.
                rotation=(rotation+90)%360;
                EditorWrapper.getEditor().setRenderRotation(rotation);
                break;


            case R.id.btn_reverse:
                // Toggles reverse in both the shared flag and the editor; the playback analytics
                // event is logged only when reverse is turned off.
                if(EditorWrapper.getInstance().isReversePlay()){
                    clickBackPlay(playTime);
                    EditorWrapper.getInstance().setReversePlay(false);
                    EditorWrapper.getEditor().setReverse(false);
                }else {
                    EditorWrapper.getInstance().setReversePlay(true);
                    EditorWrapper.getEditor().setReverse(true);
                }
                // The editor's reverse setting is applied by stopping and starting the trim range
                // again.
                restartPlay();
                break;

            case R.id.btn_cut:
                showCutter();
                break;

            case R.id.btn_mode_cutter:
                showCutter();
                clickAnalytics("cut");
                break;
            case R.id.btn_mode_split:
                showSplit();
                // Rebinds the split view each time split mode is entered, after showSplit has
                // paused playback.
                splitView.bindData();
                clickAnalytics("advancedCut");
                break;
                //退出
            case R.id.btn_back:
                quit();
                break;
            // Hands the current trim state in EditorWrapper on to the activity's publish step.
            case R.id.btn_ok:
                ((ShotActivity)getActivity()).showPublish();
                break;
            default:
                break;
        }
    }

    /**
     * Log回放
     * @param times
     */
    private void clickBackPlay(long times) {
        // Single-entry map holding the last play position in seconds, as a string.
        Map<String,String> params = new ArrayMap<>(1);
        params.put("times", ""+times);
        AnalyticsUtil.onEvent(getPage(),"backplay",params);
    }

    private void clickAnalytics(String key) {
        AnalyticsUtil.onEvent(getPage(),key,null);
    }
    /**
     * Every analytics event on this screen is filed under the editing page.
     */
    private String getPage(){
        return AnalyticsUtil.PAGE_EDITING;
    }

}
