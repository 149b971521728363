/*
 * Stand-in for Paytm's PaytmOrder (stubs/, not the real SDK): the order parameters
 * (ORDER_ID, TXN_AMOUNT, ...) the app hands to PaytmPGService.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {
    private final Map<String, String> params;

    public PaytmOrder(HashMap<String, String> params) {
        this.params = new HashMap<>(params);
    }

    String get(String key) {
        return params.get(key);
    }
}
