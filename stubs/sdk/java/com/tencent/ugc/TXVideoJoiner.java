/*
 * Stand-in for the Tencent UGC SDK's TXVideoJoiner (no registry serves that SDK; it re-encodes
 * natively). Joining writes the inputs one after another into the output file, whose header then
 * carries the summed duration, and reports progress and completion on the main Looper.
 */
package com.tencent.ugc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TXVideoJoiner {

    public interface TXVideoJoinerListener {
        /** 0..1 */
        void onJoinProgress(float progress);

        void onJoinComplete(TXVideoEditConstants.TXJoinerResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> paths = new ArrayList<>();
    private TXVideoJoinerListener listener;

    public TXVideoJoiner(Context context) {
    }

    /** 0 when every file can be read. */
    public int setVideoPathList(List<String> videoSourceList) {
        paths.clear();
        paths.addAll(videoSourceList);
        for (String path : paths) {
            if (TXVideoInfoReader.getInstance().getVideoFileInfo(path) == null) {
                return -1;
            }
        }
        return 0;
    }

    public void setVideoJoinerListener(TXVideoJoinerListener listener) {
        this.listener = listener;
    }

    public void joinVideo(int videoCompressed, String videoOutputPath) {
        final TXVideoEditConstants.TXJoinerResult result = new TXVideoEditConstants.TXJoinerResult();
        try {
            long duration = 0;
            for (String path : paths) {
                duration += TXVideoInfoReader.getInstance().getVideoFileInfo(path).duration;
            }
            TXVideoInfoReader.join(paths, videoOutputPath, duration);
        } catch (IOException | RuntimeException e) {
            result.retCode = -1;
            result.descMsg = e.toString();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onJoinProgress(1f);
                    listener.onJoinComplete(result);
                }
            }
        });
    }
}
