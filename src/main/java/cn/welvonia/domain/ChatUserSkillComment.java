/*
 * Holds one skill review as a Serializable bean: the reviewer's nickname, an int score, a long add
 * date and the review text. The primitive fields default to 0 when never set, so a missing score
 * reads as 0 rather than null.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 技能评价
 */
public class ChatUserSkillComment implements Serializable {
    private String nickname;
    private int score;
    private long addDate;
    private String content;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
