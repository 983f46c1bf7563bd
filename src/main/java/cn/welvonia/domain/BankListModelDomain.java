/*
 * Holds one bank entry as a Serializable bean with a numeric id, a display name and a url string.
 * Each is read and written through plain getters and setters, and nothing is validated.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 银行
 */
public class BankListModelDomain implements Serializable {
    private long id;
    private String name;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
