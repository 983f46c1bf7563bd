/*
 * Holds a wallet snapshot: a double account balance and long counts for coins, charm and order
 * revenue, each behind a getter and setter that do no checks.
 */
package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 钱包
 */
public class MoneyDomain implements Serializable {
    /**
     * Only the balance is a double, so it can hold fractions such as 12.5, while the three counts
     * are whole longs.
     */
    private double accountBalance;
    private long coin;
    private long charmNum;
    private long orderRevenue;

    public double getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(double accountBalance) {
        this.accountBalance = accountBalance;
    }

    public long getCoin() {
        return coin;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public long getCharmNum() {
        return charmNum;
    }

    public void setCharmNum(long charmNum) {
        this.charmNum = charmNum;
    }

    public long getOrderRevenue() {
        return orderRevenue;
    }

    public void setOrderRevenue(long orderRevenue) {
        this.orderRevenue = orderRevenue;
    }
}
