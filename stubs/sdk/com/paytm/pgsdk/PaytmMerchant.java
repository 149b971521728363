/*
 * Stand-in for Paytm's PaytmMerchant (stubs/, not the real SDK): the merchant's checksum URLs,
 * kept but never called (the stand-in takes no payment).
 */
package com.paytm.pgsdk;

public class PaytmMerchant {
    private final String checksumGenerationUrl;
    private final String checksumValidationUrl;

    public PaytmMerchant(String checksumGenerationUrl, String checksumValidationUrl) {
        this.checksumGenerationUrl = checksumGenerationUrl;
        this.checksumValidationUrl = checksumValidationUrl;
    }
}
