// Stand-in for the maker's XDroidMvp fork (com.nesun.xdroidmvp), written from this project's callers.
package com.nesun.xdroidmvp.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.nesun.xdroidmvp.event.BusProvider;
import com.nesun.xdroidmvp.kit.KnifeKit;

/**
 * Base fragment: inflates getLayoutId(), binds its views, then runs bindEvent() and initData(). The views stay bound
 * for the fragment's whole life, as its onDestroy and posted tasks still use them.
 */
public abstract class XFragment<P> extends Fragment implements IView<P> {
    protected Activity context;
    private P p;

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        context = (Activity) ctx;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        KnifeKit.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindEvent();
        initData(savedInstanceState);
    }

    public void bindEvent() {
    }

    public boolean useEventBus() {
        return false;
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
    public void onDestroyView() {
        super.onDestroyView();
        if (useEventBus()) BusProvider.getBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (p instanceof IPresent) ((IPresent<?>) p).detachV();
        p = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
