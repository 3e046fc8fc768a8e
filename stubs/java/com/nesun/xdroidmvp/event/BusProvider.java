// Stand-in for the maker's XDroidMvp fork (com.nesun.xdroidmvp), written from this project's callers.
package com.nesun.xdroidmvp.event;

import com.blankj.rxbus.RxBus;

/** The app-wide event bus. */
public class BusProvider {
    public static RxBus getBus() {
        return RxBus.getDefault();
    }
}
