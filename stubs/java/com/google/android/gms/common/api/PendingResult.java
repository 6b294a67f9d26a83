// Stand-in for Google Play services (served only as an AAR): a result still to come.
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {
    /** The callback gets the result once it is set. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);

    public abstract void cancel();
}
