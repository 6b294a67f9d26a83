// Stand-in for Google Play services (served only as an AAR).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int DEVELOPER_ERROR = 10;

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SUCCESS: return "SUCCESS";
            case DEVELOPER_ERROR: return "DEVELOPER_ERROR";
            // Play services writes unknown codes as "unknown status code: N".
            default: return "status " + statusCode;
        }
    }
}
