/*
 * One shared JoinerWrapper holds the clip list, the collected paths and both listeners. The caller
 * fills getSortFileInfoList, sets the two listeners and calls splitFiles, then calls joinFiles
 * only after SplitProgressListener.onComplete. Splitting is a chain in which each clip's step
 * starts the next: a segment does so from its generate callback, a local file directly. A failed
 * segment ends the chain through the joiner listener instead of onComplete.
 */
package com.pelvavo.ishow.ui.shot.cut;

import android.os.Environment;

import com.pelvavo.ishow.ShowApplication;
import com.pelvavo.ishow.ui.shot.RecordProfile;
import com.pelvavo.ishow.ui.shot.cut.sort.SortFileInfo;
import com.pelvavo.ishow.ui.shot.edit.EditorWrapper;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoJoiner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins the clips of the sort screen in list order. splitFiles first cuts every segment of the
 * edited video into its own file, one after another (added local files are used as they are);
 * joinFiles then joins those files into outPath.
 */
public class JoinerWrapper {
    /**
     * Created on the first getInstance call and kept for the process, so the list and paths
     * outlive any one screen.
     */
    private static JoinerWrapper instance;

    /**
     * Handed out by reference and reordered in place by the sort grid, so its order when
     * splitFiles runs is the join order.
     */
    private final List<SortFileInfo> sortFileInfoList = new ArrayList<>();
    /**
     * Filled in list order because each clip is handled only after the previous one has finished.
     */
    private final List<String> joinPathList = new ArrayList<>();
    private SplitProgressListener splitProgressListener;
    private TXVideoJoiner.TXVideoJoinerListener videoJoinerListener;
    /**
     * Null until joinFiles runs, and each call sets a new timestamped path.
     */
    private String outPath;

    public static JoinerWrapper getInstance() {
        if (instance == null) instance = new JoinerWrapper();
        return instance;
    }

    private JoinerWrapper() {
    }

    public List<SortFileInfo> getSortFileInfoList() {
        return sortFileInfoList;
    }

    public String getOutPath() {
        return outPath;
    }

    public void setSplitProgressListener(SplitProgressListener splitProgressListener) {
        this.splitProgressListener = splitProgressListener;
    }

    public void setVideoJoinerListener(TXVideoJoiner.TXVideoJoinerListener videoJoinerListener) {
        this.videoJoinerListener = videoJoinerListener;
    }

    public void splitFiles() {
        // Without this, paths from an earlier run would be joined again.
        joinPathList.clear();
        splitFile(0);
    }

    private void splitFile(final int index) {
        final int count = sortFileInfoList.size();
        // An empty list reports onComplete(0) at once. splitProgressListener must be set before
        // splitFiles, since it is called here directly.
        if (index >= count) {
            splitProgressListener.onComplete(count);
            return;
        }
        SortFileInfo info = sortFileInfoList.get(index);
        if (info.getPath() != null) {
            joinPathList.add(info.getPath());
            splitFile(index + 1);
            return;
        }
        final String path = outputPath("split" + index);
        // Segment times count from the trim start of the edited video.
        long offset = EditorWrapper.getInstance().getStartTime();
        final TXVideoEditer editer = new TXVideoEditer(ShowApplication.getApplication());
        editer.setVideoPath(EditorWrapper.getInstance().getVideoPath());
        // Example: a trim start of 2000 ms and a segment of 0..3000 ms cut 2000..5000 ms of the
        // source.
        editer.setCutFromTime(offset + info.getStart(), offset + info.getEnd());
        editer.setVideoGenerateListener(new TXVideoEditer.TXVideoGenerateListener() {
            @Override
            public void onGenerateProgress(float progress) {
                splitProgressListener.onProgress(progress, index, count);
            }

            @Override
            public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
                editer.release();
                // On a non-zero code the error is reported as a join result, and no later clip is
                // split nor onComplete called. joinPathList keeps the earlier paths.
                if (result.retCode != 0) {
                    if (videoJoinerListener != null) {
                        TXVideoEditConstants.TXJoinerResult joinerResult = new TXVideoEditConstants.TXJoinerResult();
                        joinerResult.retCode = result.retCode;
                        joinerResult.descMsg = result.descMsg;
                        videoJoinerListener.onJoinComplete(joinerResult);
                    }
                    return;
                }
                joinPathList.add(path);
                splitFile(index + 1);
            }
        });
        editer.generateVideo(3, path);
    }

    public void joinFiles() {
        outPath = outputPath("join");
        TXVideoJoiner joiner = new TXVideoJoiner(ShowApplication.getApplication());
        joiner.setVideoPathList(joinPathList);
        joiner.setVideoJoinerListener(videoJoinerListener);
        joiner.joinVideo(3, outPath);
    }

    /**
     * Files go under the external storage directory plus DIR_CUT, named like split2_<millis>.mp4.
     */
    private static String outputPath(String name) {
        File dir = new File(Environment.getExternalStorageDirectory() + RecordProfile.DIR_CUT);
        dir.mkdirs();
        return new File(dir, name + "_" + System.currentTimeMillis() + ".mp4").getPath();
    }

    public interface SplitProgressListener {
        /**
         * progress (0..1) of the file at fileIndex (0-based) of fileCount.
         */
        void onProgress(float progress, int fileIndex, int fileCount);

        void onComplete(int fileCount);
    }
}
