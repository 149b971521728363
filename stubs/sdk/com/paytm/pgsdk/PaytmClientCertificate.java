/*
 * Stand-in for Paytm's PaytmClientCertificate (stubs/, not the real SDK): type only; the app
 * passes null.
 */
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
