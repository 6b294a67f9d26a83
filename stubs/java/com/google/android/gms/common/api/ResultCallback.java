// Stand-in for Google Play services (served only as an AAR).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
