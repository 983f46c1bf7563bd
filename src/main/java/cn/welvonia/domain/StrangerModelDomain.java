/*
 * Holds a stranger's profile card: ssId, nickname, profile path, int sex and age, constellation,
 * an audioInfo string with an int voiceSource, the crId and title of a room, and skillExists with
 * a skillId. Each field has a getter and setter that pass values through unchanged, and the class
 * is Serializable.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 陌生人
 */
public class StrangerModelDomain implements Serializable {
    private long ssId;
    private String nickname;
    private String profilePath;
    /**
     * sex and age are ints with no range check, so a value such as -1 is stored as given.
     */
    private int sex;
    private int age;
    private String constellation;
    private String audioInfo;
    private int voiceSource;
    /**
     * crId and roomTitle are set separately; nothing keeps the title in step with the id, and crId
     * reads 0 when unset.
     */
    private long crId;
    private String roomTitle;
    /**
     * skillExists is an int flag kept apart from skillId; the class does not clear skillId when
     * skillExists changes.
     */
    private int skillExists;
    private long skillId;

    public long getSsId() {
        return ssId;
    }

    public void setSsId(long ssId) {
        this.ssId = ssId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProfilePath() {
        return profilePath;
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getAudioInfo() {
        return audioInfo;
    }

    public void setAudioInfo(String audioInfo) {
        this.audioInfo = audioInfo;
    }

    public int getVoiceSource() {
        return voiceSource;
    }

    public void setVoiceSource(int voiceSource) {
        this.voiceSource = voiceSource;
    }

    public long getCrId() {
        return crId;
    }

    public void setCrId(long crId) {
        this.crId = crId;
    }

    public String getRoomTitle() {
        return roomTitle;
    }

    public void setRoomTitle(String roomTitle) {
        this.roomTitle = roomTitle;
    }

    public int getSkillExists() {
        return skillExists;
    }

    public void setSkillExists(int skillExists) {
        this.skillExists = skillExists;
    }

    public long getSkillId() {
        return skillId;
    }

    public void setSkillId(long skillId) {
        this.skillId = skillId;
    }
}
