/*
 * Declares one method for each lifecycle event that CommonActivity forwards; only the back press
 * returns a result.
 */
package com.brararia.sige;

/**
 * Receives CommonActivity's lifecycle events, in registration order.
 */
public interface ActivityListener {
    /**
     * Returns true to consume the back press, so the activity stays open.
     */
    boolean onBackPressed();
    void onDestroy();
    void onPause();
    void onResume();
    void onStart();
    void onStop();
}
