/*
 * Stand-in for the Tencent UGC SDK's TXRecordCommon (no registry serves that SDK): the recorder's
 * configuration, listeners and result.
 */
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.os.Bundle;

public class TXRecordCommon {

    public static class TXUGCCustomConfig {
        /** ms */
        public int minDuration = 5000;
        /** ms: recording stops by itself here */
        public int maxDuration = 60000;
        public boolean isFront = true;
        public boolean touchFocus = true;
    }

    public interface ITXVideoRecordListener {
        /** 1: a part was completed (recording paused); 2: a part was started. */
        void onRecordEvent(int event, Bundle param);

        /** ms recorded in all parts so far */
        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }

    public static class TXRecordResult {
        /** 0 on success, below 0 on failure */
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }
}
