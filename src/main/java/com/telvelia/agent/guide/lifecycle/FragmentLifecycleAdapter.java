/*
 * Empty implementation of FragmentLifecycle, so a subclass overrides only the stages it needs.
 */
package com.telvelia.agent.guide.lifecycle;

public abstract class FragmentLifecycleAdapter implements FragmentLifecycle {
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onDestroy() {

    }
}
