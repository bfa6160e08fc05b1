package com.pelvavo.ishow.ui.web;

import java.io.Serializable;

/**
 * An announce picked on the H5 page (or handed to the shoot screen); parsed by fastjson.
 */
public class AnnounceChosenEvent implements Serializable {

    private String announceIdCode;
    private String announceName;
    private String crewName;

    public String getAnnounceIdCode() {
        return announceIdCode;
    }

    public void setAnnounceIdCode(String announceIdCode) {
        this.announceIdCode = announceIdCode;
    }

    public String getAnnounceName() {
        return announceName;
    }

    public void setAnnounceName(String announceName) {
        this.announceName = announceName;
    }

    public String getCrewName() {
        return crewName;
    }

    public void setCrewName(String crewName) {
        this.crewName = crewName;
    }
}
