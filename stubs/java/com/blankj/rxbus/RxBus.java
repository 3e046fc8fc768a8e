// Stand-in for Blankj's RxBus (com.blankj.rxbus), written from this project's callers, on RxJava 2.
package com.blankj.rxbus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** An event bus: subscribers get, on the main thread, each posted event of their callback's type. */
public class RxBus {
    private static final RxBus DEFAULT = new RxBus();
    private final Subject<Object> bus = PublishSubject.create().toSerialized();
    private final Map<Object, List<Disposable>> subscriptions = new HashMap<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public <T> void subscribe(Object subscriber, Callback<T> callback) {
        Class<?> type = callback.eventType();
        Disposable d = bus.filter(type::isInstance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> callback.onEvent(callback.cast(e)));
        synchronized (subscriptions) {
            subscriptions.computeIfAbsent(subscriber, k -> new ArrayList<>()).add(d);
        }
    }

    /**
     * Each event reaches only the subscribers registered when it is posted. This stub has no tags
     * and keeps no sticky copy, unlike Blankj's RxBus, which also offers tagged and sticky
     * posting.
     */
    public void post(Object event) {
        bus.onNext(event);
    }

    public void unregister(Object subscriber) {
        List<Disposable> list;
        synchronized (subscriptions) {
            list = subscriptions.remove(subscriber);
        }
        if (list != null) for (Disposable d : list) d.dispose();
    }

    public abstract static class Callback<T> {
        public abstract void onEvent(T t);

        Class<?> eventType() {
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            return type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        }

        @SuppressWarnings("unchecked")
        T cast(Object event) {
            return (T) event;
        }
    }
}
