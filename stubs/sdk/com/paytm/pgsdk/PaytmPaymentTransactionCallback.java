/*
 * Stand-in for Paytm's PaytmPaymentTransactionCallback (stubs/, not the real SDK): the outcomes
 * the stand-in PaytmPGService can report (it uses onTransactionSuccess and onTransactionFailure).
 */
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {
    void someUIErrorOccurred(String inErrorMessage);

    void onTransactionSuccess(Bundle inResponse);

    void onTransactionFailure(String inErrorMessage, Bundle inResponse);

    void networkNotAvailable();

    void clientAuthenticationFailed(String inErrorMessage);

    void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl);
}
