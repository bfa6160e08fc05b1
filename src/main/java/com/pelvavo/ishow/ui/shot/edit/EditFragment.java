/*
 * Drives the video editing screen: a preview of the clip plays inside editFlVideoView through the
 * shared editor that EditorWrapper hands out, while the user switches between a base panel and
 * sub-panels for beauty filters, background music, music trimming and cover choice. Music, cover
 * bitmap and video info are kept on the EditorWrapper instance, so panels read them back from
 * there rather than from fields here. A music pick arrives as a sticky EventBus MusicBean, is
 * applied to the editor at once, and the UI update is posted to the main thread. Playback is
 * tracked by currentState and the hidden flag and is restarted whenever the screen becomes visible
 * again or the preview reaches its end. Views must be bound in onCreateView before onViewCreated
 * sets up the panels and the preview.
 */
package com.pelvavo.ishow.ui.shot.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.common.ThreadManager;
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil;
import com.pelvavo.ishow.repository.network.response.MusicBean;
import com.pelvavo.ishow.ui.base.BackPressedFragment;
import com.pelvavo.ishow.ui.shot.ShotActivity;
import com.pelvavo.ishow.ui.shot.edit.music.AudioCutView;
import com.pelvavo.ishow.ui.shot.edit.music.SlideProgressView;
import com.pelvavo.ishow.ui.widget.beautify.BeautyPannel;
import com.pelvavo.ishow.util.DisplayUtils;
import com.pelvavo.ishow.util.MediaUtil;
import com.pelvavo.ishow.util.Router;
import com.pelvavo.ishow.util.TimeUtil;
import com.pelvavo.ishow.util.ToastHelper;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EditFragment extends BackPressedFragment implements EditContract.EditView {

    private static final String TAG = "EditFragment";
    @BindView(R.id.btn_music_panel_none)
    LinearLayout btnMusicPanelNone;
    @BindView(R.id.btn_music_panel_cut)
    LinearLayout btnMusicPanelCut;
    @BindView(R.id.iv_music_panel_none)
    ImageView ivMusicPanelNone;
    @BindView(R.id.iv_music_panel_cut)
    ImageView ivMusicPanelCut;
    @BindView(R.id.btn_music_panel_library)
    LinearLayout btnMusicPanelLibrary;
    @BindView(R.id.tv_music_library)
    TextView tvMusicLibrary;
    Unbinder unbinder;
    @BindView(R.id.btn_ok)
    TextView btnOk;
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.baseline)
    View baseline;
    @BindView(R.id.layout_top)
    ConstraintLayout layoutTop;
    @BindView(R.id.layout_beautify)
    LinearLayout layoutBeautify;
    @BindView(R.id.layout_music_choose)
    LinearLayout layoutMusicChoose;
    @BindView(R.id.layout_video_cut)
    LinearLayout layoutVideoCut;
    @BindView(R.id.layout_cover)
    LinearLayout layoutCover;
    @BindView(R.id.rv_thumbnail)
    RecyclerView rvThumbnail;
    @BindView(R.id.iv_cover_chosen)
    ImageView ivCoverChosen;
    @BindView(R.id.layout_cover_bottom)
    ConstraintLayout layoutCoverBottom;
    @BindView(R.id.layout_thumbnail)
    ConstraintLayout layoutThumbnail;
    @BindView(R.id.panel_beauty)
    BeautyPannel panelBeauty;
    @BindView(R.id.panel_base)
    ConstraintLayout panelBase;
    @BindView(R.id.edit_fl_video_view)
    FrameLayout editFlVideoView;
    @BindView(R.id.tv_filter)
    TextView tvFilter;
    @BindView(R.id.music_cut_view)
    AudioCutView musicCutView;
    @BindView(R.id.tv_music_cut_start)
    TextView tvMusicCutStart;
    @BindView(R.id.tv_music_cut_duration)
    TextView tvMusicCutDuration;
    @BindView(R.id.slide_progress_view)
    SlideProgressView slideProgressView;
    @BindView(R.id.panel_music_cut)
    ConstraintLayout panelMusicCut;
    @BindView(R.id.panel_music)
    ConstraintLayout panelMusic;
    EditContract.EditPresenter presenter;
    /**
     * Only mFilterBmp is copied into this object, when the beauty panel reports a filter change.
     */
    private BeautyPannel.BeautyParams beautyParams = new BeautyPannel.BeautyParams();
    /**
     * Set to 1 by startPlay and to 4 by stopPlay; it starts at 0, so a stopPlay before any play
     * does not call the editor.
     */
    private int currentState;
    private ThumbnailInfoAdapter thumbnailAdapter;
    /**
     * Bitmap picked in the thumbnail list but not yet applied; it is written to EditorWrapper only
     * when the confirm button of the cover panel is tapped.
     */
    private Bitmap tempCoverBitmap;
    /**
     * Mirrors the last onHiddenChanged value so that onResume does not start playback while the
     * fragment is hidden.
     */
    private boolean hidden = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroyView; because onMusicChosen is
        // sticky, the last posted MusicBean is delivered again each time the view is recreated.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.frag_edit, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Gives the baseline view the status-bar height in pixels, so anything placed against it
        // sits below the status bar.
        int statusBarHeight = DisplayUtils.INSTANCE.getStatusBarHeightPx(getContext());
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) baseline.getLayoutParams();
        params.height = statusBarHeight;
        baseline.setLayoutParams(params);

        // configTopButtons makes the OK button publish; the music panels read the current music
        // from EditorWrapper; initVideoEditor attaches the preview to the now-bound video frame.
        configTopButtons();
        initPanelEdit();
        initPanelBeautify();
        initPanelMusic();
        initPanelMusicCut();
        initVideoEditor();
    }

    /**
     * Does nothing if the base panel is already showing; otherwise it hides every sub-panel and
     * also resets the OK button, which the cover panel turns into a confirm button.
     */
    private void showEditBase() {
        if (panelBase.getVisibility() != View.VISIBLE) {
            layoutTop.setVisibility(View.VISIBLE);
            panelBase.setVisibility(View.VISIBLE);
            configTopButtons();
            panelMusic.setVisibility(View.GONE);
            panelMusicCut.setVisibility(View.GONE);
            panelBeauty.setVisibility(View.GONE);
            // The thumbnail layout is null-checked before hiding, unlike the other panels.
            if (layoutThumbnail != null) {
                layoutThumbnail.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When hidden, onHiddenChanged(false) takes care of re-creating the preview and restarting
        // playback instead.
        if (!hidden) {
            // The preview is set up again on every resume so it renders into this fragment's video
            // frame before playback restarts.
            initVideoEditor();
            restartPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Stored first so that a later onResume sees the current visibility.
        this.hidden = hidden;
        if (!hidden) {
            // Coming back into view resets to the base panel, re-attaches the preview and plays
            // from the start.
            showEditBase();
            initVideoEditor();
            restartPlay();
        } else {
            // Leaving the screen closes the music-trim panel and stops playback.
            panelMusicCut.setVisibility(View.GONE);
            stopPlay();
        }
    }

    @Override
    public boolean onBackPressed() {
        // With any sub-panel open, back only returns to the base panel.
        if (panelBase.getVisibility() != View.VISIBLE) {
            showEditBase();
            return true;
        } else {
            // The dialog cannot be cancelled by tapping outside, so the user must choose to
            // discard the edit, which finishes the activity, or to stay.
            new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.cancel_edit))
                    .setCancelable(false)
                    .setMessage(R.string.confirm_cancel_edit_content)
                    .setPositiveButton("放弃编辑内容", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            getActivity().finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).create().show();
        }
        return true;
    }

    @Override
    public void setPresenter(EditContract.EditPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public EditContract.EditPresenter getPresenter() {
        return presenter;
    }

    /**
     * Replaces whatever click listener the OK button holds, so after this call the button opens
     * the publish screen; showPanelThumbnail swaps in a confirm action and showEditBase calls this
     * again to undo it.
     */
    private void configTopButtons() {
        btnOk.setText("发布");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShotActivity) getActivity()).showPublish();
            }
        });
    }

    /**
     * The preview listener is set before initWithPreview so that onPreviewFinished can loop the
     * video; the render mode value is passed on unchanged.
     */
    private void initVideoEditor() {
        EditorWrapper.getEditor().setTXVideoPreviewListener(previewListener);
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = editFlVideoView;
        param.renderMode = 2;
        EditorWrapper.getEditor().initWithPreview(param);
    }

    private void startPlay(long startTime, long endTime) {
        EditorWrapper.getEditor().startPlayFromTime(startTime, endTime);
        //再修改当前的状态
        currentState = 1;
    }

    private void stopPlay() {
        // Stops the editor only when a play state from 1 to 4 was recorded, then records 4; with
        // state 0 nothing is sent to the editor.
        int state = currentState;
        if (state == 2 || state == 1 || state == 4 || state == 3) {
            EditorWrapper.getEditor().stopPlay();
            currentState = 4;
        }
    }

    /**
     * Stops any current playback, then plays the whole clip from 0 to the duration stored in
     * EditorWrapper's video info.
     */
    private void restartPlay() {
        stopPlay();
        startPlay(0, EditorWrapper.getInstance().getVideoInfo().duration);
    }

    /**
     * Runs on the posting thread, which is why the view updates below are posted to the main
     * handler instead of run directly.
     */
    @Subscribe(sticky = true)
    public void onMusicChosen(final MusicBean bean) {
        // setBGM returns the music length reported by the editor, which fills the bean's duration
        // when the server gave none.
        int duration = EditorWrapper.getEditor().setBGM(bean.getLocalPath());
        Log.d(TAG, "onMusicChosen: duration=" + duration + ", path=" + bean.getLocalPath());
        // Fallback order: keep an existing duration, else use a positive editor value, else ask
        // MediaUtil; the value is stored as a string because setMusicCut parses it with
        // Long.parseLong.
        if (TextUtils.isEmpty(bean.getDuration())) {
            if (duration > 0) {
                bean.setDuration("" + duration);
            } else {
                bean.setDuration("" + MediaUtil.getMusicDuration(bean.getLocalPath()));
            }
        }
        // The bean is saved to EditorWrapper before the posted UI code, since setMusicPanelStyle
        // and setMusicCut read it back from there.
        EditorWrapper.getInstance().setMusic(bean);
        // Background music is set to full volume on every pick.
        EditorWrapper.getEditor().setBGMVolume(1.0f);
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                setMusicPanelStyle();
                setMusicCut();
                if (bean != null) {
                    tvMusicLibrary.setText(bean.getTitle());
                    tvMusicLibrary.setSelected(true);
                }
            }
        });
    }

    private void initPanelEdit() {

    }

    private void initPanelMusic() {
        setMusicPanelStyle();
    }

    /**
     * Switches the none and cut icons between their active look when music is set and their
     * inactive look, with a gray cut icon, when none is.
     */
    private void setMusicPanelStyle() {
        if (EditorWrapper.getInstance().getMusic() != null) {
            ivMusicPanelNone.setImageResource(R.drawable.edit_music_pannel_none_btn);
            ivMusicPanelCut.setImageResource(R.drawable.edit_music_pannel_cut);
        } else {
            ivMusicPanelNone.setImageResource(R.drawable.edit_music_pannel_none);
            ivMusicPanelCut.setImageResource(R.drawable.edit_music_pannel_cut_gray);
        }
    }

    private void initPanelMusicCut() {
        setMusicCut();
    }

    private void setMusicCut() {
        // Without music there is nothing to trim, so the trim panel keeps its previous texts.
        if (EditorWrapper.getInstance().getMusic() == null) {
            return;
        }

        tvMusicCutStart.setText("当前从00:00开始");
        tvMusicCutDuration.setText(TimeUtil.INSTANCE.millsecondToMinuteSecond(Long.parseLong(EditorWrapper.getInstance().getMusic().getDuration())));

        final long videoDuration = EditorWrapper.getInstance().getVideoInfo().duration;
        final long musicDuration = Long.parseLong(EditorWrapper.getInstance().getMusic().getDuration());
        // Share of the music covered by the video; e.g. a 15000 ms clip over 60000 ms of music
        // gives 0.25, which sizes the video bar in the cut view and the slider.
        float ratio = Math.abs(1.f * videoDuration / musicDuration);
        musicCutView.setVideoProgressWidth(ratio);

        // The slider ratio is applied after layout, when the view has its size; the listener
        // removes itself so it runs once per call.
        slideProgressView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                slideProgressView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                slideProgressView.setSlideViewRatio(ratio);
            }
        });
        slideProgressView.setProgressListener(new SlideProgressView.OnProgressListener() {
            @Override
            public void onStopTracking(int progress) {
                // Progress is a percentage of the music length: with 60000 ms of music, progress
                // 40 gives start 24000 and, for a 15000 ms clip, end 39000.
                long start = musicDuration * progress / 100;
                long end = start + videoDuration;
                EditorWrapper.getEditor().setBGMStartTime(start, end);
                // Playback restarts so the preview is heard with the new music offset at once.
                restartPlay();
            }

            @Override
            public void onProgress(int progress) {
                musicCutView.setCurrentProgress(progress);
                long startMillSecond = musicDuration * progress / 100;
                tvMusicCutStart.setText("当前从" + TimeUtil.INSTANCE.millsecondToMinuteSecond(startMillSecond) + "开始");
            }
        });
    }

    private void initPanelBeautify() {
        panelBeauty.setBeautyParamsChangeListener(beautyParamsChangeListener);
    }

    @OnClick({R.id.layout_beautify, R.id.layout_cover, R.id.layout_music_choose, R.id.layout_video_cut, R.id.btn_music_panel_cut, R.id.btn_music_panel_none, R.id.btn_music_panel_library, R.id.btn_back, R.id.btn_ok, R.id.edit_fl_video_view, R.id.iv_cover_chosen})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_music_panel_library:
                Router.INSTANCE.goChooseMusic(getContext());
                break;
            case R.id.btn_music_panel_none:
                // Tapping "no music" without music set is ignored, so no analytics event is sent.
                if (EditorWrapper.getInstance().getMusic() == null) {
                    break;
                }
                tvMusicLibrary.setText("选音乐");
                // Music is cleared on EditorWrapper before setMusicPanelStyle, which reads it to
                // choose the inactive icons, and the editor's music is removed before playback
                // restarts.
                EditorWrapper.getInstance().setMusic(null);
                setMusicPanelStyle();
                EditorWrapper.getEditor().setBGM(null);
                restartPlay();
                clickAnalytics("noMusic");
                break;
            case R.id.btn_music_panel_cut:
                // The trim panel opens only once music is chosen; otherwise a toast is shown and
                // the analytics event is skipped.
                if (EditorWrapper.getInstance().getMusic() != null) {
                    panelMusic.setVisibility(View.GONE);
                    panelMusicCut.setVisibility(View.VISIBLE);
                } else {
                    ToastHelper.toast("请先选择音乐!");
                    break;
                }
                clickAnalytics("musicCut");
                break;
            case R.id.btn_ok:
                ((ShotActivity) getActivity()).showPublish();
                break;
            case R.id.layout_beautify:
                panelBase.setVisibility(View.GONE);
                panelBeauty.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_video_cut:
                ((ShotActivity) getActivity()).showCut();
                clickAnalytics("edit");
                break;
            case R.id.layout_music_choose:
                panelBase.setVisibility(View.GONE);
                panelMusic.setVisibility(View.VISIBLE);
                clickAnalytics("chooseMusic");
                break;
            case R.id.layout_cover:
                // The thumbnail list is built before the panel is shown, and a new adapter is
                // created on every opening.
                initThumbnails();
                showPanelThumbnail();
                clickAnalytics("coverChoose");
                break;

            // A tap on the preview steps back one level: from the music-trim panel to the music
            // panel, and from any other sub-panel to the base panel.
            case R.id.edit_fl_video_view:
                if (panelMusicCut.getVisibility() == View.VISIBLE) {
                    panelMusicCut.setVisibility(View.GONE);
                    panelMusic.setVisibility(View.VISIBLE);
                    break;
                }
                showEditBase();
                break;

            default:
                break;
        }
    }

    @OnClick({R.id.tv_music_cut_ok, R.id.tv_music_cut_cancel})
    public void onMusicViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_music_cut_ok:
                break;
            case R.id.tv_music_cut_cancel:
                break;
        }
    }

    /**
     * Only key 5 is handled; changes reported with other keys are ignored here.
     */
    private BeautyPannel.IOnBeautyParamsChangeListener beautyParamsChangeListener = new BeautyPannel.IOnBeautyParamsChangeListener() {

        @Override
        public void onBeautyParamsChange(BeautyPannel.BeautyParams params, int key) {
            switch (key) {
                // 滤镜
                case 5:
                    beautyParams.mFilterBmp = params.mFilterBmp;
                    // 业务端设置的滤镜强度
                    EditorWrapper.getEditor().setSpecialRatio(panelBeauty.getFilterProgress(params.filterIndex) / 10.0f);
                    // 设置滤镜,此处传入的是一个 Bitmap
                    EditorWrapper.getEditor().setFilter(params.mFilterBmp);
                    // The filter name is looked up by the same index so that it can be flashed
                    // over the preview and sent to analytics.
                    String filterName = getString(panelBeauty.getBeautyFilterArr().get(params.filterIndex).resStrName);
                    doTextAnimator(filterName);
                    clickFilter(filterName);
                    break;
            }
        }
    };

    /**
     * When the preview reaches its end, playback restarts from 0, so the clip loops for as long as
     * the screen is shown.
     */
    private TXVideoEditer.TXVideoPreviewListener previewListener = new TXVideoEditer.TXVideoPreviewListener() {
        @Override
        public void onPreviewProgress(int time) {
        }

        @Override
        public void onPreviewFinished() {
            restartPlay();
        }
    };

    /**
     * Fades the filter name in over 400 ms, showing the label when the fade starts and hiding it
     * again when the fade ends.
     */
    private void doTextAnimator(String filterName) {
        tvFilter.setText(filterName);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tvFilter.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvFilter.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tvFilter.startAnimation(alphaAnimation);
    }

    private void showPanelThumbnail() {
        panelBase.setVisibility(View.GONE);
        layoutThumbnail.setVisibility(View.VISIBLE);
        // The image shows the cover already saved on EditorWrapper, else the bitmap of the first
        // thumbnail in the list.
        Bitmap coverBitmap = EditorWrapper.getInstance().getCoverBitmap();
        if (coverBitmap == null) {
            coverBitmap = EditorWrapper.getInstance().getThumbnailList().get(0).bitmap;
        }
        ivCoverChosen.setImageBitmap(coverBitmap);
        btnOk.setText("确定");
        // While this panel is open the OK button confirms the cover; with no thumbnail tapped it
        // only returns to the base panel, and showEditBase resets the button to publish.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tempCoverBitmap != null) {
                    EditorWrapper.getInstance().setCoverBitmap(tempCoverBitmap);
                    clickAnalytics("coverChooseDone");
                }
                showEditBase();
            }
        });
    }

    private void initThumbnails() {
        // The thumbnails scroll horizontally; tapping one only stores it in tempCoverBitmap and
        // shows it, without touching EditorWrapper.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvThumbnail.setLayoutManager(layoutManager);

        thumbnailAdapter = new ThumbnailInfoAdapter();
        rvThumbnail.setAdapter(thumbnailAdapter);
        thumbnailAdapter.setOnCoverChosenListener(new ThumbnailInfoAdapter.OnCoverChosenListener() {
            @Override
            public void onChosen(Bitmap bitmap) {
                tempCoverBitmap = bitmap;
                ivCoverChosen.setImageBitmap(tempCoverBitmap);
            }
        });

        thumbnailAdapter.setList(EditorWrapper.getInstance().getThumbnailList());
    }

    private String getPage() {
        return AnalyticsUtil.PAGE_EDITING;
    }

    /**
     * Plain click events are sent for the editing page with no extra parameters.
     */
    private void clickAnalytics(String event) {
        AnalyticsUtil.onEvent(getPage(), event, null);
    }

    private void clickFilter(String filterName) {
        // A map of capacity 1 carries the single filterType parameter with the filter's display
        // name.
        Map<String, String> params = new ArrayMap<>(1);
        params.put("filterType", filterName);
        String page = EditFragment.this.getPage();
        AnalyticsUtil.onEvent(page, "filter", params);
    }
}
