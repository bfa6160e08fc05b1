/*
 * Stand-in for the Tencent UGC SDK's TXUGCRecord (no registry serves that SDK; it drives the camera
 * and encoder natively). Here the camera is a device that sees nothing: recording measures time,
 * and each part is written as a small MP4 file whose header holds the part's duration. Progress
 * and events reach the listener on the main Looper; stopRecord joins the parts into the video
 * file (one of its own when only parts put back from a draft are there), writes a black cover
 * picture and reports completion. Stops by itself at maxDuration.
 */
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TXUGCRecord {

    private static final int EVENT_PART_COMPLETED = 1;
    private static final int EVENT_PART_STARTED = 2;
    private static final long PROGRESS_INTERVAL_MS = 200;

    private static TXUGCRecord instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private TXRecordCommon.ITXVideoRecordListener listener;
    private TXRecordCommon.TXUGCCustomConfig config = new TXRecordCommon.TXUGCCustomConfig();
    private TXCloudVideoView previewView;
    private String videoPath;
    private String coverPath;
    private boolean recording;
    private long partStart;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            long total = partsManager.getDuration() + SystemClock.uptimeMillis() - partStart;
            if (listener != null) {
                listener.onRecordProgress(total);
            }
            if (total >= config.maxDuration) {
                stopRecord();
            } else {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private TXUGCRecord(Context context) {
        this.context = context;
    }

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord(context.getApplicationContext());
        }
        return instance;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        this.listener = listener;
    }

    public void startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView videoView) {
        this.config = config;
        this.previewView = videoView;
    }

    public void stopCameraPreview() {
        previewView = null;
    }

    public void setHomeOrientation(int orientation) {
    }

    public void setRenderRotation(int rotation) {
    }

    /**
     * Always returns true without touching any light, unlike the SDK, which switches the camera's
     * flash.
     */
    public boolean toggleTorch(boolean enable) {
        return true;
    }

    /**
     * Only stores the flag, while the SDK also changes which physical camera feeds the preview and
     * the recording.
     */
    public void switchCamera(boolean isFront) {
        config.isFront = isFront;
    }

    /**
     * Speed, ratio and filter are ignored here, while the SDK applies them to the recorded video.
     */
    public void setRecordSpeed(int speed) {
    }

    public void setSpecialRatio(float ratio) {
    }

    public void setFilter(Bitmap filterImage) {
    }

    /**
     * Both BGM calls return true and pause or resume no music, unlike the SDK, which controls its
     * background music track.
     */
    public boolean pauseBGM() {
        return true;
    }

    public boolean resumeBGM() {
        return true;
    }

    public TXUGCPartsManager getPartsManager() {
        return partsManager;
    }

    /** 0 when recording started. */
    public int startRecord(String videoFilePath, String coverPath) {
        if (recording) {
            return -1;
        }
        this.videoPath = videoFilePath;
        this.coverPath = coverPath;
        startPart();
        return 0;
    }

    public boolean pauseRecord() {
        if (!recording) {
            return false;
        }
        endPart();
        return true;
    }

    public boolean resumeRecord() {
        if (recording || videoPath == null) {
            return false;
        }
        startPart();
        return true;
    }

    public int stopRecord() {
        if (recording) {
            endPart();
        }
        if (partsManager.getPartsPathList().isEmpty()) {
            return -1;
        }
        if (videoPath == null) {
            // parts put back from a draft, with no recording started since: a file of its own
            videoPath = new File(new File(context.getFilesDir(), "txugcparts"), "record_" + System.currentTimeMillis() + ".mp4").getPath();
        }
        final TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        try {
            TXVideoInfoReader.join(partsManager.getPartsPathList(), videoPath, partsManager.getDuration());
            if (coverPath != null) {
                try (OutputStream os = new FileOutputStream(coverPath)) {
                    frame().compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            }
            result.videoPath = videoPath;
            result.coverPath = coverPath;
        } catch (IOException e) {
            result.retCode = -1;
            result.descMsg = e.toString();
        }
        videoPath = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordComplete(result);
                }
            }
        });
        return 0;
    }

    public void snapshot(final TXRecordCommon.ITXSnapshotListener snapshotListener) {
        final Bitmap bitmap = frame();
        handler.post(new Runnable() {
            @Override
            public void run() {
                snapshotListener.onSnapshot(bitmap);
            }
        });
    }

    private void startPart() {
        recording = true;
        partStart = SystemClock.uptimeMillis();
        postEvent(EVENT_PART_STARTED);
        handler.postDelayed(progress, PROGRESS_INTERVAL_MS);
    }

    private void endPart() {
        long duration = SystemClock.uptimeMillis() - partStart;
        recording = false;
        handler.removeCallbacks(progress);
        File part = new File(new File(context.getFilesDir(), "txugcparts"), "part_" + System.currentTimeMillis() + ".mp4");
        try {
            TXVideoInfoReader.writeHeader(part, duration);
            partsManager.addPart(part.getPath(), duration);
        } catch (IOException e) {
            return;
        }
        postEvent(EVENT_PART_COMPLETED);
    }

    private void postEvent(final int event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordEvent(event, null);
                }
            }
        });
    }

    /** What the camera shows: a black frame the size of the preview. */
    private Bitmap frame() {
        int w = previewView != null && previewView.getWidth() > 0 ? previewView.getWidth() : 360;
        int h = previewView != null && previewView.getHeight() > 0 ? previewView.getHeight() : 640;
        return TXVideoInfoReader.black(w, h);
    }
}
