/*
 * Collects a token answer field by field and hands it to a registered callback once it is both
 * completed and uncancelled. Whichever of setStatus and setResultCallback comes second triggers
 * delivery. The callback is cleared before it runs, so each registered callback gets the result at
 * most once, and one set after completion receives it at once.
 */
package com.brararia.google.common;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

/**
 * The result of one token request, filled as the sign-in answers. Setting the status completes it
 * and hands it to the callback; a cancelled one is never handed on.
 */
public class TokenPendingResult extends PendingResult<TokenResult> {
    /**
     * The setters fill this before setStatus runs, and the callback receives this same object.
     */
    final TokenResult result = new TokenResult();
    private ResultCallback<? super TokenResult> callback;
    private boolean completed;
    private boolean cancelled;

    @Override
    public synchronized void setResultCallback(ResultCallback<? super TokenResult> callback) {
        this.callback = callback;
        deliver();
    }

    @Override
    public synchronized void cancel() {
        // This only blocks deliveries that have not happened yet; a result already handed to a
        // callback is not taken back.
        cancelled = true;
    }

    public void setAuthCode(String code) {
        result.setAuthCode(code);
    }

    public void setEmail(String email) {
        result.setEmail(email);
    }

    public void setIdToken(String token) {
        result.setIdToken(token);
    }

    public synchronized void setStatus(int status) {
        result.setStatusCode(status);
        completed = true;
        deliver();
    }

    /**
     * Runs only from the synchronized setResultCallback and setStatus, so onResult is called while
     * this object's lock is held.
     */
    private void deliver() {
        if (completed && !cancelled && callback != null) {
            ResultCallback<? super TokenResult> c = callback;
            callback = null;
            c.onResult(result);
        }
    }
}
