/*
 * Holds the result of sending a red packet as a Serializable bean: the new hbId, the room crId, a
 * token string, a long errorCode and an extension string. Setters store each value as given.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 发红包的结果
 */
public class HBTokenDomain implements Serializable {
    private long hbId;
    private long crId;
    private String hbToken;
    /**
     * Kept apart from the status code in CommonDomain and 0 until set. Its values are not
     * interpreted here.
     */
    private long errorCode;
    private String extension;

    public long getHbId() {
        return hbId;
    }

    public void setHbId(long hbId) {
        this.hbId = hbId;
    }

    public long getCrId() {
        return crId;
    }

    public void setCrId(long crId) {
        this.crId = crId;
    }

    public String getHbToken() {
        return hbToken;
    }

    public void setHbToken(String hbToken) {
        this.hbToken = hbToken;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
