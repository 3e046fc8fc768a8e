/*
 * Callbacks for a fragment's start, stop, view-destruction and destruction stages.
 */
package com.telvelia.agent.guide.lifecycle;

public interface FragmentLifecycle {
    void onStart();

    void onStop();

    void onDestroyView();

    void onDestroy();
}
