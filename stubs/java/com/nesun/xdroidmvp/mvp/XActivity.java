// Stand-in for the maker's XDroidMvp fork (com.nesun.xdroidmvp), written from this project's callers.
package com.nesun.xdroidmvp.mvp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.nesun.xdroidmvp.event.BusProvider;
import com.nesun.xdroidmvp.kit.KnifeKit;

/** Base activity: inflates getLayoutId(), binds its views, then runs bindEvent() and initData(). */
public abstract class XActivity<P> extends AppCompatActivity implements IView<P> {
    protected Activity context;
    private P p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            KnifeKit.bind(this);
        }
        bindEvent();
        initData(savedInstanceState);
    }

    public void bindEvent() {
    }

    public boolean useEventBus() {
        return false;
    }

    public int getOptionsMenuId() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    protected P getP() {
        if (p == null) {
            p = newP();
            if (p instanceof IPresent) ((IPresent<Object>) p).attachV(this);
        }
        return p;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getOptionsMenuId() > 0) getMenuInflater().inflate(getOptionsMenuId(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (useEventBus()) BusProvider.getBus().unregister(this);
        if (p instanceof IPresent) ((IPresent<?>) p).detachV();
        p = null;
    }
}
