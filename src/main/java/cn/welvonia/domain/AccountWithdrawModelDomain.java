/*
 * Holds one withdrawal record as a plain Serializable bean: a target type code, a bank name, a
 * card string, a long date and the withdrawn amount. All of them are set and read through getters
 * and setters with no checks.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 提现记录
 */
public class AccountWithdrawModelDomain implements Serializable {
    /**
     * The bean gives no meaning to toType values; it stores whatever int is set, 0 by default.
     */
    private int toType;
    private String bankName;
    private String withdrawCard;
    private long date;
    private double withdrawNum;

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getWithdrawCard() {
        return withdrawCard;
    }

    public void setWithdrawCard(String withdrawCard) {
        this.withdrawCard = withdrawCard;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public double getWithdrawNum() {
        return withdrawNum;
    }

    public void setWithdrawNum(double withdrawNum) {
        this.withdrawNum = withdrawNum;
    }
}
