/*
 * Pairs a bundled emoticon's file name with its expression tag in a Serializable bean. Both are
 * plain strings stored with no checks.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 本地默认表情
 */
public class DefaultExpressDomain implements Serializable {
    private String filename;
    private String expressTag;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getExpressTag() {
        return expressTag;
    }

    public void setExpressTag(String expressTag) {
        this.expressTag = expressTag;
    }
}
