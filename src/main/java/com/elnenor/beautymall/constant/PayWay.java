package com.elnenor.beautymall.constant;

/**
 * How an order was paid: Alipay, the bank's net pay, no third party (points, balance) or unknown.
 */
public enum PayWay {
    ALIPAY, NETPAY, NOTHIRD, UNKNOW
}
