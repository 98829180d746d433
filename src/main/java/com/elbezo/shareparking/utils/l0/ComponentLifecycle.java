/*
 * Callbacks a component receives from its container's dispatch methods.
 */
package com.elbezo.shareparking.utils.l0;

public interface ComponentLifecycle {
    void onStart();
    void onStop();
    void onPause();
    void onResume();
    void onDestroy();
}
