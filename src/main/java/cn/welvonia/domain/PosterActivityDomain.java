/*
 * Holds one poster activity: its id, the crId it belongs to, a title and description, start and
 * end dates, an int isAppoint flag, three poster image locations and a qrCode string. Each field
 * has one getter and one setter that copy the value in or out without checks, and the class is
 * Serializable.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 海报活动
 */
public class PosterActivityDomain implements Serializable {
    private long id;
    private long crId;
    private String activityTitle;
    private String activityDes;
    /**
     * startDate and endDate are independent longs; no setter checks that the end comes after the
     * start, so setting 200 and then 100 yields a range that runs backwards.
     */
    private long startDate;
    private long endDate;
    /**
     * isAppoint is an int rather than a boolean, so any int value is accepted, and its meaning
     * rests with the callers.
     */
    private int isAppoint;
    /**
     * posterShowUrl, posterBannerUrl and posterUrl are three separate strings; setting one leaves
     * the other two unchanged.
     */
    private String posterShowUrl;
    private String posterBannerUrl;
    private String posterUrl;
    private String qrCode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCrId() {
        return crId;
    }

    public void setCrId(long crId) {
        this.crId = crId;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getActivityDes() {
        return activityDes;
    }

    public void setActivityDes(String activityDes) {
        this.activityDes = activityDes;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getIsAppoint() {
        return isAppoint;
    }

    public void setIsAppoint(int isAppoint) {
        this.isAppoint = isAppoint;
    }

    public String getPosterShowUrl() {
        return posterShowUrl;
    }

    public void setPosterShowUrl(String posterShowUrl) {
        this.posterShowUrl = posterShowUrl;
    }

    public String getPosterBannerUrl() {
        return posterBannerUrl;
    }

    public void setPosterBannerUrl(String posterBannerUrl) {
        this.posterBannerUrl = posterBannerUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
