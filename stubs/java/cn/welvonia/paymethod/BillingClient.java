package cn.welvonia.paymethod;

/**
 * Stand-in for the payment clients (Alipay, WeChat Pay) that take a signed order and ask the user
 * to pay. There is no payment app or account here, so every order comes back unpaid; only a
 * test's own setPaid(true) makes it answer paid.
 */
public class BillingClient {

    private static boolean paid;

    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public static boolean pay(String signedOrder) {
        return paid;
    }
}
