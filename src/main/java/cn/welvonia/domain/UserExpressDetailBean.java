/*
 * Serializable holder of three independent strings, exName, exPic and exBigpic, each with a plain
 * getter and setter; nothing here links or checks them, so any may be null.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 用户表情
 */
public class UserExpressDetailBean implements Serializable {
    private String exName;
    private String exPic;
    private String exBigpic;

    public String getExName() {
        return exName;
    }

    public void setExName(String exName) {
        this.exName = exName;
    }

    public String getExPic() {
        return exPic;
    }

    public void setExPic(String exPic) {
        this.exPic = exPic;
    }

    public String getExBigpic() {
        return exBigpic;
    }

    public void setExBigpic(String exBigpic) {
        this.exBigpic = exBigpic;
    }
}
