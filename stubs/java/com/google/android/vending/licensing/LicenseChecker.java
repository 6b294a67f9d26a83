// Stand-in for the Play licensing library and Google Play's licence server (on no registry
// reached here). The server's stand-in always refuses: every check answers dontAllow with the
// not-licensed reason. No key, setting or date changes that.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /** The policy's reason for a refusal by the server. */
    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        // Answers before returning, on the caller's thread, whereas the library answers later, on
        // another thread.
        callback.dontAllow(NOT_LICENSED);
    }
}
