/*
 * Stand-in for Play services' Status (stubs/, not the real SDK): the result code of a stand-in call.
 */
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
