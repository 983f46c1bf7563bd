/*
 * Holds one bank card of a user: a long id, the bank name, the card string and a url string, each
 * read and written through plain accessors.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 用户银行卡
 */
public class UserBankCardInfoModelDomain implements Serializable {
    private long id;
    private String bankName;
    /**
     * bankCard is a String, not a number, so leading zeros and spacing survive exactly as set.
     */
    private String bankCard;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCard() {
        return bankCard;
    }

    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
