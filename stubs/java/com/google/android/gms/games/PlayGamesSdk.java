// Stand-in for Play Games (a sign-in and game service, not served here).
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {}

    public static void initialize(Context context) {
        LocalPlayer.of(context);
    }
}
