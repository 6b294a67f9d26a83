// Stand-in for Google Play services (served only as an AAR).
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return CommonStatusCodes.getStatusCodeString(statusCode);
    }
}
