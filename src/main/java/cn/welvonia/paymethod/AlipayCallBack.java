package cn.welvonia.paymethod;

/**
 * Hears an Alipay payment: onResult with the payment's status (9000 is paid), or onFailure when
 * the order could not be fetched from the pay server.
 */
public interface AlipayCallBack {

    void onResult(int status);

    void onFailure();
}
