/*
 * Serializable holder of one local media file with plain getters and setters, so a list of them
 * can be passed in a Bundle or an Intent extra.
 */
package com.pelvavo.ishow.bean;

import java.io.Serializable;

/**
 * A video or picture found on the device by LocalFileHelper. fileType is 1 for pictures. selected
 * and checkIndex (1-based order of selection, 0 when not checked) are set by the pickers.
 */
public class LocalFileInfo implements Serializable {
    /**
     * The class defines no equals or hashCode, so list lookups such as contains or remove match
     * the same instance, not the same path.
     */
    private String filePath;
    private String fileName;
    private long size;
    private long duration;
    /**
     * An int defaults to 0, so a file whose type was never set reads as not a picture.
     */
    private int fileType;
    private boolean selected;
    private int checkIndex;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getCheckIndex() {
        return checkIndex;
    }

    public void setCheckIndex(int checkIndex) {
        this.checkIndex = checkIndex;
    }

    /**
     * Leaves out checkIndex, so two entries that differ only in selection order print the same.
     */
    @Override
    public String toString() {
        return "LocalFileInfo{filePath='" + filePath + "', fileName='" + fileName + "', size=" + size
                + ", duration=" + duration + ", fileType=" + fileType + ", selected=" + selected + "}";
    }
}
