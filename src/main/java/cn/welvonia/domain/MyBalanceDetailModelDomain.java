/*
 * One line of a balance history: an int type code, a long date and a double amount, each with an
 * unchecked getter and setter.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 余额明细
 */
public class MyBalanceDetailModelDomain implements Serializable {
    private int type;
    /**
     * date is kept as a raw long and returned as given; nothing here converts it.
     */
    private long date;
    private double amount;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
