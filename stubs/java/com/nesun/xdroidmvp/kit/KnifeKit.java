// Stand-in for the maker's XDroidMvp fork (com.nesun.xdroidmvp), written from this project's callers.
package com.nesun.xdroidmvp.kit;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/** Binds a class's views through its *_ViewBinding class (ButterKnife). */
public class KnifeKit {
    public static Unbinder bind(Activity target) {
        return ButterKnife.bind(target);
    }

    public static Unbinder bind(Object target, Object source) {
        if (source instanceof Activity) return ButterKnife.bind(target, (Activity) source);
        if (source instanceof Dialog) return ButterKnife.bind(target, (Dialog) source);
        return ButterKnife.bind(target, (View) source);
    }
}
