/*
 * Stand-in for the Tencent UGC SDK's TXUGCPartsManager (no registry serves that SDK): the list of
 * recorded part files and their durations. Removing a part forgets it; its file stays, since
 * drafts may still name it.
 */
package com.tencent.ugc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TXUGCPartsManager {

    private final List<String> paths = new ArrayList<>();
    private final List<Long> durations = new ArrayList<>();

    public List<String> getPartsPathList() {
        return Collections.unmodifiableList(new ArrayList<>(paths));
    }

    /** ms, all parts */
    public int getDuration() {
        long total = 0;
        for (long d : durations) {
            total += d;
        }
        return (int) total;
    }

    public void deleteAllParts() {
        paths.clear();
        durations.clear();
    }

    public void deleteLastPart() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            durations.remove(durations.size() - 1);
        }
    }

    /** Adds a part recorded earlier (a draft), with the duration read from its file. */
    public void insertPart(String path, int index) {
        TXVideoEditConstants.TXVideoInfo info = TXVideoInfoReader.getInstance().getVideoFileInfo(path);
        paths.add(index, path);
        durations.add(index, info == null ? 0 : info.duration);
    }

    void addPart(String path, long durationMs) {
        paths.add(path);
        durations.add(durationMs);
    }
}
