/*
 * One line of a diamond history: an int type code, a long date, a whole-number long amount and a
 * separate double rmb value, each behind a plain getter and setter.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 钻石明细
 */
public class MyDiamondDetailModelDomain implements Serializable {
    private int type;
    private long date;
    private long amount;
    /**
     * rmb is a double kept beside amount; the class does not derive one from the other, so both
     * must be set.
     */
    private double rmb;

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

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public double getRmb() {
        return rmb;
    }

    public void setRmb(double rmb) {
        this.rmb = rmb;
    }
}
