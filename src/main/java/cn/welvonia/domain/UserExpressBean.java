/*
 * Serializable holder of one string, exCover, read and written through a plain getter and setter.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 用户表情包
 */
public class UserExpressBean implements Serializable {
    private String exCover;

    public String getExCover() {
        return exCover;
    }

    public void setExCover(String exCover) {
        this.exCover = exCover;
    }
}
