// Stand-in for the maker's XDroidMvp fork (com.nesun.xdroidmvp), written from this project's callers.
package com.nesun.xdroidmvp.net;

/** A failed request, as handed to NetProvider.handleError. */
public class NetError extends Exception {
}
