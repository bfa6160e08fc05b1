/*
 * Holds one set of editing state, shared across the edit screens: the Tencent TXVideoEditer, the
 * loaded video's path and info, the cover bitmap and its saved file path, the chosen music, the
 * reverse flag, the trim range, split points and extracted thumbnails. setVideoPath loads a video
 * into the editor, reads its info, saves the info's cover image and resets the range to the full
 * duration. preProcess must come after that, because it reads videoInfo and uses the editor field
 * directly. It asks the editor for thumbnails, which arrive through ThumbnailListener into the
 * list, and the first of them replaces the cover. release tears the editor down and resets every
 * field, while the singleton itself stays.
 */
package com.pelvavo.ishow.ui.shot.edit;

import android.graphics.Bitmap;
import android.util.Log;

import com.pelvavo.ishow.ShowApplication;
import com.pelvavo.ishow.repository.network.response.MusicBean;
import com.pelvavo.ishow.util.FileUtil;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑保存着编辑页面共享的信息
 */
public class EditorWrapper {
    private static final String TAG = "EditorWrapper";

    /**
     * Created on the first getInstance call and never replaced; release empties its state but
     * keeps the object.
     */
    private static EditorWrapper instance;

    /**
     * Created only by getEditor, which setVideoPath calls. preProcess and setWaterMark use this
     * field directly, so they need the editor to exist already.
     */
    private TXVideoEditer txVideoEditer;
    private List<ThumbnailInfo> thumbnailInfoList;
    private Bitmap coverBitmap;
    private String coverPath;
    private TXVideoEditConstants.TXVideoInfo videoInfo;
    private String videoPath;
    private MusicBean musicBean;
    private boolean reversePlay = false;
    /**
     * Trim range, in the same time unit as ThumbnailInfo.time, against which getThumbnailListCut
     * compares it. setVideoPath resets it to 0 and the full duration.
     */
    private long startTime, endTime;
    private List<Integer> splitPointList;
    private int widthOfRecyclerView;



    public static EditorWrapper getInstance() {
        if (instance == null) instance = new EditorWrapper();
        return instance;
    }

    private EditorWrapper() {
        thumbnailInfoList = new ArrayList<>();
    }

    //预处理
    public void preProcess(TXVideoEditer.TXVideoProcessListener listener) {
        //提取封面
        //将原视频充分分割成len个
        clearThumbnailList();
        // The duration is cast to int and then divided by THUMBNAIL_TIME. For example, 45000 gives
        // 15 thumbnails, while 20000 gives 6 and is raised to the minimum of 10.
        int len = (int) getInstance().getVideoInfo().duration / THUMBNAIL_TIME;
        if (len < 10) len = 10;
        TXVideoEditConstants.TXThumbnail txThumbnail = new TXVideoEditConstants.TXThumbnail();
        txThumbnail.count = len;
        txThumbnail.width = THUMBNAIL_WIDTH;
        txThumbnail.height = THUMBNAIL_HEIGHT;
        txVideoEditer.setThumbnail(txThumbnail);
        // clearThumbnailList above runs first, so thumbnails from a previous run do not mix with
        // the new ones delivered to this listener.
        txVideoEditer.setThumbnailListener(new ThumbnailListener());
        txVideoEditer.setVideoProcessListener(listener);
        // Starts processing. Thumbnails come back through ThumbnailListener, and progress and
        // completion go to the caller's listener.
        txVideoEditer.processVideo();
    }

    public static final int THUMBNAIL_WIDTH = 200;//缩略图宽
    public static final int THUMBNAIL_HEIGHT = 320;//缩略图高
    public static final int THUMBNAIL_TIME = 3 * 1000;//缩略图间隔

    private class ThumbnailListener implements TXVideoEditer.TXThumbnailListener {

        @Override
        public void onThumbnail(int index, long timeMs, Bitmap bitmap) {
            // Thumbnails are appended in arrival order. getThumbnailListCut picks its fallback by
            // position, so it relies on this order.
            addThumbnail(timeMs, bitmap);
            if (index == 0) {
                // The first thumbnail replaces the cover taken from the video info and starts
                // another write of a PNG file.
                setCoverBitmap(bitmap);
            }
        }
    }


    public void setWaterMark(Bitmap bitmap, TXVideoEditConstants.TXRect normalizedFrame) {
        getInstance().txVideoEditer.setWaterMark(bitmap, normalizedFrame);
    }

    // 腾讯云
    public static TXVideoEditer getEditor() {
        // 确保不为null
        if (getInstance().txVideoEditer == null) {
            Log.d(TAG, "getEditor: create new Editor");
            // Built with the application context rather than a screen's.
            getInstance().txVideoEditer = new TXVideoEditer(ShowApplication.getApplication());
        }
        return getInstance().txVideoEditer;
    }

    public TXVideoEditConstants.TXVideoInfo getVideoInfo() {
        return videoInfo;
    }

    private void setVideoInfo(TXVideoEditConstants.TXVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        // The cover from the video info is stored and written to a file right away, so a cover
        // path exists before any thumbnails arrive.
        setCoverBitmap(videoInfo.coverImage);
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    // 写文件
    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
        // The file name comes from the current time in milliseconds. coverPath changes only when
        // the callback reports a non-null path, so a failed write keeps the previous path.
        FileUtil.writeBitmap(System.currentTimeMillis() + ".png", coverBitmap, new FileUtil.OnWrittenListener() {
            @Override
            public void onWritten(String path) {
                if (path != null) EditorWrapper.this.coverPath = path;
            }
        });
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        // getEditor creates the editor if needed, so this method also serves as the editor's
        // setup.
        getEditor().setVideoPath(videoPath);
        TXVideoEditConstants.TXVideoInfo info = TXVideoInfoReader.getInstance().getVideoFileInfo(videoPath);
        setVideoInfo(info);
        setStartTime(0);
        // The range is reset to cover the whole video each time a new path is set.
        setEndTime(info.duration);
    }

    public MusicBean getMusic() {
        return musicBean;
    }

    public void setMusic(MusicBean musicBean) {
        this.musicBean = musicBean;
    }

    public boolean isReversePlay() {
        return reversePlay;
    }

    public void setReversePlay(boolean reversePlay) {
        this.reversePlay = reversePlay;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<Integer> getSplitPointList() {
        if (splitPointList == null) {
            // 3 is only the initial capacity; the list grows as needed and is created on first
            // access.
            splitPointList = new ArrayList<>(3);
        }
        return splitPointList;
    }

    public int getWidthOfRecyclerView() {
        return widthOfRecyclerView;
    }

    public void setWidthOfRecyclerView(int widthOfRecyclerView) {
        this.widthOfRecyclerView = widthOfRecyclerView;
    }

    public void addThumbnail(long time, Bitmap bitmap) {
        thumbnailInfoList.add(new ThumbnailInfo(time, bitmap));
    }

    private void clearThumbnailList() {
        if (thumbnailInfoList != null) {
            thumbnailInfoList.clear();
        }
    }

    /**
     * The copy is shallow: callers get a new list, but the ThumbnailInfo objects and bitmaps are
     * shared.
     */
    public List<ThumbnailInfo> getThumbnailList() {
        if (thumbnailInfoList != null) {
            List<ThumbnailInfo> result = new ArrayList<>();
            for (ThumbnailInfo item : thumbnailInfoList) {
                result.add(item);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Both ends are inclusive, so a thumbnail exactly at start or end is included.
     */
    public List<ThumbnailInfo> getThumbnailList(long start, long end) {
        if (thumbnailInfoList != null) {
            List<ThumbnailInfo> result = new ArrayList<>();
            for (ThumbnailInfo item : thumbnailInfoList) {
                if (item.time >= start && item.time <= end) {
                    result.add(item);
                }
            }
            return result;
        } else {
            return null;
        }
    }

    public List<ThumbnailInfo> getThumbnailListCut() {
        // Returns null, not an empty list, when no thumbnails exist yet.
        if (thumbnailInfoList == null || thumbnailInfoList.size() <= 0) return null;
        List<ThumbnailInfo> result = new ArrayList<>();
        // latest ends as the last thumbnail before startTime. Example: with thumbnails
        // at 0, 3000 and 6000 and a range of 3500 to 5000, none match, so the one at 3000 is
        // returned alone.
        ThumbnailInfo latest = thumbnailInfoList.get(0);
        for (ThumbnailInfo item : thumbnailInfoList) {
            if (item.time >= startTime && item.time <= endTime) {
                result.add(item);
                continue;
            }
            // If no thumbnail lies before startTime, latest stays the first thumbnail in the list.
            if (item.time < startTime) latest = item;
        }
        if (result.size() == 0) {
            //当start与end区间小于THUMBNAIL_TIME时只显示1张
            result.add(latest);
        }
        return result;
    }


    /**
     * Pairs a thumbnail's time position with its bitmap; both fields are public and mutable.
     */
    public static class ThumbnailInfo {
        public long time;
        public Bitmap bitmap;

        public ThumbnailInfo(long time, Bitmap bitmap) {
            this.time = time;
            this.bitmap = bitmap;
        }
    }

    /**
     * Listeners are detached before the editor is released, and the field is nulled so the next
     * getEditor builds a fresh editor.
     */
    public void release() {
        if (txVideoEditer != null) {
            txVideoEditer.setVideoProcessListener(null);
            txVideoEditer.setTXVideoPreviewListener(null);
            txVideoEditer.setThumbnailListener(null);
            txVideoEditer.release();
        }
        txVideoEditer = null;
        // Cleared rather than nulled, so addThumbnail and the getters keep working after release.
        thumbnailInfoList.clear();
        coverBitmap = null;
        videoInfo = null;
        coverPath = null;
        videoPath = null;
        musicBean = null;
        reversePlay = false;
        startTime = 0;
        endTime = 0;
        widthOfRecyclerView = 0;
        if (splitPointList != null) {
            splitPointList.clear();
        }
    }
}
