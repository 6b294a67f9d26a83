/*
 * Lets components claim activity results by request code as CommonActivity offers each result
 * around.
 */
package com.brararia.sige;

import android.content.Intent;

/**
 * Sees CommonActivity's activity results; returning true stops later handlers from seeing it.
 */
public interface ActivityResultHandler {
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
