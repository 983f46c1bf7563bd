/*
 * Serializable record of an id, a name and an account string, each with a plain getter and setter;
 * the id reads 0 and the strings read null until set.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 支付宝账户
 */
public class UserZhifubaoInfoModelDomain implements Serializable {
    private long id;
    private String name;
    private String zhifubao;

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

    public String getZhifubao() {
        return zhifubao;
    }

    public void setZhifubao(String zhifubao) {
        this.zhifubao = zhifubao;
    }
}
