/*
 * Stand-in for Play services' ResultCallback (stubs/, not the real SDK).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
