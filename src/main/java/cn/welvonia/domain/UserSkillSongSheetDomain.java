/*
 * Serializable record of one entry: a long sheetId plus two display strings, omName and
 * singerName, read and written through plain accessors with no validation; the id reads 0 until
 * set.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 技能歌单
 */
public class UserSkillSongSheetDomain implements Serializable {
    private long sheetId;
    private String omName;
    private String singerName;
    /**
     * Starts false and changes only through setChecked; it is serialized with the other fields.
     */
    private boolean checked;

    public long getSheetId() {
        return sheetId;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    public String getOmName() {
        return omName;
    }

    public void setOmName(String omName) {
        this.omName = omName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
