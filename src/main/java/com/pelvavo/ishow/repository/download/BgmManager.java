/*
 * Wraps DownloadManager for background-music files: download starts a transfer and turns its raw
 * progress callbacks into a fraction, a local path on completion, or a failure message for a
 * BgmDownloadListener. fetchLocalPath checks whether a file of that name already sits in the cache
 * folder, and one shared instance is reached through getInstance.
 */
package com.pelvavo.ishow.repository.download;

import android.util.Log;

import com.pelvavo.ishow.repository.network.response.MusicBean;

import java.io.File;
import java.util.List;

/***
 * 负责管理背景音乐相关的业务
 */
public class BgmManager {
    private static final String TAG = "BgmManager";

    private boolean isLoading;

    /**
     * The holder class is loaded on the first call, so the JVM creates the single instance lazily
     * and exactly once, even across threads.
     */
    public static BgmManager getInstance() {
        return BgmMgrHolder.instance;
    }

    public static void fetchBgmListLocal(List<MusicBean> bgmList){

    }

    /***
     * 获取某个音乐的本地全路径，不存在时返回 null
     */
    public String fetchLocalPath(String fileName){
        // buildFilePath keeps only the text after the last '/', so for "a.mp3" this resolves to
        // the cache folder's a.mp3, the same path that download writes to.
        String path = DownloadManager.buildFilePath("/.binshuicache/.nomedia/music/" + fileName);
        File file = new File(path);
        if (file.exists()){
            return path;
        }
        return null;
    }

    /***
     * 下载某个音乐
     */
    public void download(String urlStr, String fileName,BgmDownloadListener bgmDownloadListener){
        DownloadManager.getInstance().downloadBgm(urlStr, fileName, new DownloadManager.ProgressListener() {
            @Override
            public void progress(long r, long l, boolean isComplete) {
                // Float division: with r=512 and l=1024 this gives 0.5; if l is 0 the result is
                // Infinity or NaN rather than an exception.
                float progress = (float)r/l;
                Log.d(TAG, "BgmManager progress:" + progress + "  r:" + r +"," + l);
                if (bgmDownloadListener == null){
                    return;
                }
                if (isComplete){
                    // Built from fileName with the same rule writeToCache uses, so the reported
                    // path is the file that was written.
                    String path = DownloadManager.buildFilePath(fileName);
                    bgmDownloadListener.onBgmDownloadSuccess(path);
                }else {
                    bgmDownloadListener.onDownloadProgress(progress);
                }
            }

            @Override
            public void fail(String errorMsg) {
                if (bgmDownloadListener != null) {
                    // Listeners always get this fixed text; errorMsg is not passed on.
                    bgmDownloadListener.onDownloadFail("下载失败");
                }
            }
        });
    }

    private static class BgmMgrHolder {
        private static BgmManager instance = new BgmManager();
    }

    public interface BgmDownloadListener {
        void onDownloadProgress(float progress);
        void onBgmDownloadSuccess(String filePath);
        void onDownloadFail(String errorMsg);
    }
}
