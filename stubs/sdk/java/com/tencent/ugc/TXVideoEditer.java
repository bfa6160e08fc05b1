/*
 * Stand-in for the Tencent UGC SDK's TXVideoEditer (no registry serves that SDK; it decodes and
 * renders natively). Here the editor is a renderer that draws nothing: processing reports the
 * thumbnails (frames from TXVideoInfoReader), the preview plays a clock between the given times
 * and reports its position, and generating writes the output file as a copy of the input whose
 * header carries the cut length. Every callback reaches its listener on the main Looper.
 * Filters, BGM, watermark, rotation and reverse are kept as settings only.
 */
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

public class TXVideoEditer {

    public interface TXThumbnailListener {
        void onThumbnail(int index, long timeMs, Bitmap bitmap);
    }

    public interface TXVideoProcessListener {
        /** 0..1 */
        void onProcessProgress(float progress);

        void onProcessComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public interface TXVideoPreviewListener {
        /** time in microseconds */
        void onPreviewProgress(int time);

        void onPreviewFinished();
    }

    public interface TXVideoGenerateListener {
        /** 0..1 */
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    private static final long PREVIEW_INTERVAL_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String videoPath;
    private TXVideoEditConstants.TXThumbnail thumbnail;
    private TXThumbnailListener thumbnailListener;
    private TXVideoProcessListener processListener;
    private TXVideoPreviewListener previewListener;
    private TXVideoGenerateListener generateListener;
    private TXVideoEditConstants.TXPreviewParam previewParam;
    private long cutStart;
    private long cutEnd;
    private long playEnd;
    private long position;
    private long lastTick;
    private boolean playing;

    private final Runnable previewTick = new Runnable() {
        @Override
        public void run() {
            advance();
            if (position >= playEnd) {
                playing = false;
                if (previewListener != null) {
                    previewListener.onPreviewFinished();
                }
            } else {
                if (previewListener != null) {
                    previewListener.onPreviewProgress((int) (position * 1000));
                }
                handler.postDelayed(this, PREVIEW_INTERVAL_MS);
            }
        }
    };

    public TXVideoEditer(Context context) {
    }

    /** 0 when the file exists. */
    public int setVideoPath(String videoSource) {
        this.videoPath = videoSource;
        cutStart = cutEnd = 0;
        return videoSource != null && new File(videoSource).isFile() ? 0 : -1;
    }

    public void setThumbnail(TXVideoEditConstants.TXThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnailListener(TXThumbnailListener listener) {
        this.thumbnailListener = listener;
    }

    public void setVideoProcessListener(TXVideoProcessListener listener) {
        this.processListener = listener;
    }

    /** Reports thumbnail.count frames evenly spread over the video, then completion. */
    public void processVideo() {
        final TXVideoEditConstants.TXVideoInfo info = TXVideoInfoReader.getInstance().getVideoFileInfo(videoPath);
        final String path = videoPath;
        handler.post(new Runnable() {
            @Override
            public void run() {
                TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
                if (info == null) {
                    result.retCode = -1;
                    result.descMsg = "no video file: " + path;
                } else if (thumbnail != null) {
                    for (int i = 0; i < thumbnail.count; i++) {
                        long time = info.duration * i / thumbnail.count;
                        if (thumbnailListener != null) {
                            thumbnailListener.onThumbnail(i, time, TXVideoInfoReader.frame(path, time, thumbnail.width, thumbnail.height));
                        }
                        if (processListener != null) {
                            processListener.onProcessProgress((i + 1f) / thumbnail.count);
                        }
                    }
                }
                if (processListener != null) {
                    processListener.onProcessComplete(result);
                }
            }
        });
    }

    /**
     * The watermark is dropped, while the SDK draws it into the preview and the generated video.
     */
    public void setWaterMark(Bitmap waterMark, TXVideoEditConstants.TXRect rect) {
    }

    public void setTXVideoPreviewListener(TXVideoPreviewListener listener) {
        this.previewListener = listener;
    }

    public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
        this.previewParam = param;
    }

    /** Plays from startTime to endTime (ms). */
    public void startPlayFromTime(long startTime, long endTime) {
        stopPlay();
        position = startTime;
        playEnd = endTime;
        resumePlay();
    }

    public void resumePlay() {
        if (playing || position >= playEnd) {
            return;
        }
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(previewTick, PREVIEW_INTERVAL_MS);
    }

    public void pausePlay() {
        advance();
        playing = false;
        handler.removeCallbacks(previewTick);
    }

    public void stopPlay() {
        playing = false;
        handler.removeCallbacks(previewTick);
    }

    /** Shows the frame at timeMs: playback holds there. */
    public void previewAtTime(long timeMs) {
        pausePlay();
        position = timeMs;
    }

    /**
     * Ignored here, while the SDK plays and generates the video backwards.
     */
    public void setReverse(boolean isReverse) {
    }

    public void setRenderRotation(int rotation) {
    }

    /** 0 when the music file exists (or null removes the music). */
    public int setBGM(String path) {
        // Only checks that the file exists, and no music is mixed into preview or output as the
        // SDK does.
        return path == null || new File(path).isFile() ? 0 : -1;
    }

    public void setBGMVolume(float volume) {
    }

    public void setBGMStartTime(long startTime, long endTime) {
    }

    /**
     * Ratio and filter are ignored, unlike the SDK, which applies them to preview and output.
     */
    public void setSpecialRatio(float specialRatio) {
    }

    public void setFilter(Bitmap filterBmp) {
    }

    /** The part of the video (ms) that generateVideo writes. */
    public void setCutFromTime(long startTime, long endTime) {
        cutStart = startTime;
        cutEnd = endTime;
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        this.generateListener = listener;
    }

    /** Writes the output file, then reports progress and completion. */
    public void generateVideo(int videoCompressed, String videoOutputPath) {
        final TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
        try {
            long duration = cutEnd > cutStart ? cutEnd - cutStart : 0;
            TXVideoInfoReader.join(Collections.singletonList(videoPath), videoOutputPath, duration);
        } catch (IOException | RuntimeException e) {
            result.retCode = -1;
            result.descMsg = e.toString();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (generateListener != null) {
                    generateListener.onGenerateProgress(1f);
                    generateListener.onGenerateComplete(result);
                }
            }
        });
    }

    public void release() {
        stopPlay();
        handler.removeCallbacksAndMessages(null);
        previewParam = null;
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playing) {
            position = Math.min(playEnd, position + now - lastTick);
        }
        lastTick = now;
    }
}
