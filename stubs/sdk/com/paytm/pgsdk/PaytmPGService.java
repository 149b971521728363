/*
 * Stand-in for Paytm's PaytmPGService (stubs/, not the real SDK): a billing stand-in that takes
 * no payment. startPaymentTransaction answers UNPAID: on the main looper it calls
 * onTransactionFailure("Transaction failed", bundle with STATUS "TXN_FAILURE"). Only a test may
 * change that, by calling setNextResult(bundle) beforehand: the next transaction then delivers
 * that bundle once to onTransactionSuccess. The app never calls setNextResult.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {
    private static Bundle nextResult;

    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** For tests only: the next transaction succeeds once with this response (STATUS, TXNID, BANKTXNID, TXNDATE, ...). */
    public static synchronized void setNextResult(Bundle successResponse) {
        nextResult = successResponse;
    }

    private static synchronized Bundle takeNextResult() {
        Bundle result = nextResult;
        nextResult = null;
        return result;
    }

    public void initialize(PaytmOrder order, PaytmMerchant merchant, PaytmClientCertificate certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
            final PaytmPaymentTransactionCallback callback) {
        final Bundle success = takeNextResult();
        final Bundle failure = new Bundle();
        failure.putString("STATUS", "TXN_FAILURE");
        failure.putString("RESPMSG", "Transaction failed");
        if (order != null) {
            failure.putString("ORDERID", order.get("ORDER_ID"));
            failure.putString("TXNAMOUNT", order.get("TXN_AMOUNT"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success != null) {
                    callback.onTransactionSuccess(success);
                } else {
                    callback.onTransactionFailure("Transaction failed", failure);
                }
            }
        });
    }
}
