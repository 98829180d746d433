/*
 * Immutable pair of the payment's status string and its memo, both set once in the constructor.
 */
package com.elbezo.shareparking.model;

/**
 * What an Alipay payment ended with: resultStatus "9000" is paid, anything else is not.
 */
public class PayResult {
    /**
     * Status is a String, so compare it with equals; == compares references.
     */
    public final String resultStatus;
    public final String memo;

    public PayResult(String resultStatus, String memo) {
        this.resultStatus = resultStatus;
        this.memo = memo;
    }
}
