/*
 * Holds one system message: a Long id, a long uid, a title, content, the publish date and a read
 * flag, each behind a plain getter and setter.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 系统消息
 */
public class SystemMessageDomain implements Serializable {
    /**
     * id is a boxed Long and stays null until set, whereas uid is a primitive long that reads 0.
     */
    private Long id;
    private long uid;
    private String title;
    private String content;
    private long publishDate;
    /**
     * isRead is a primitive boolean, false until setIsRead(true) is called; both of its accessors
     * keep the Is prefix in their names.
     */
    private boolean isRead;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
