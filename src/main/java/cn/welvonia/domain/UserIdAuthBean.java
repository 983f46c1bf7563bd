/*
 * Serializable holder of a name, a certificate number string and an int state, with plain
 * accessors; state starts at 0 and nothing here limits its value.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 实名认证
 */
public class UserIdAuthBean implements Serializable {
    private String name;
    private String certNo;
    private int state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
