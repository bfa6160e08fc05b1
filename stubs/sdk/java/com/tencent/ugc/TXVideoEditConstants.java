/*
 * Stand-in for the Tencent UGC SDK's TXVideoEditConstants (no registry serves that SDK): the value
 * classes the app's editor, recorder and joiner code passes around.
 */
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

public class TXVideoEditConstants {

    public static class TXVideoInfo {
        public Bitmap coverImage;
        /** ms */
        public long duration;
        /** bytes */
        public long fileSize;
        public int width;
        public int height;
    }

    public static class TXThumbnail {
        public int count;
        public int width;
        public int height;
    }

    /** Position and width as fractions of the video frame. */
    public static class TXRect {
        public float x;
        public float y;
        public float width;
    }

    public static class TXPreviewParam {
        public FrameLayout videoView;
        public int renderMode;
    }

    public static class TXGenerateResult {
        public int retCode;
        public String descMsg;
    }

    public static class TXJoinerResult {
        public int retCode;
        public String descMsg;
    }
}
