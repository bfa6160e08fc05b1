package com.pelvavo.ishow.ui.shot.cut.sort;

import android.graphics.Bitmap;

/**
 * One clip on the sort screen: either a segment of the edited video (start and end in ms from the
 * trim start, with a thumbnail) or a local video file added by path.
 */
public class SortFileInfo {
    private long start;
    private long end;
    private long duration;
    private Bitmap thumb;
    private String path;

    public SortFileInfo(long start, long end, Bitmap thumb) {
        this.start = start;
        this.end = end;
        this.thumb = thumb;
    }

    public SortFileInfo(String path) {
        this.path = path;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    /**
     * Null for a segment of the edited video.
     */
    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
