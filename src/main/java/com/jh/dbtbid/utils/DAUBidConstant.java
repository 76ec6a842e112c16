package com.jh.dbtbid.utils;

/**
 * Bidding constants: rate is the exchange rate that C2S show prices are scaled by.
 */
public class DAUBidConstant {
    public static double rate = 6.38;
}
