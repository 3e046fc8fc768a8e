// Stand-in for the maker's XDroidMvp fork (com.nesun.xdroidmvp), written from this project's callers.
package com.nesun.xdroidmvp.mvp;

/** A presenter that a screen attaches itself to. */
public interface IPresent<V> {
    void attachV(V view);

    void detachV();
}
