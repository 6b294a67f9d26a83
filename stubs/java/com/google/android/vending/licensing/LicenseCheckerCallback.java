// Stand-in for the Play licensing library (on no registry reached here): the checker's verdict.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);
    void dontAllow(int reason);
    void applicationError(int errorCode);
}
