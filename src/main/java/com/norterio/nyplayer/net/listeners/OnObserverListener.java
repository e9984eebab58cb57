/*
 * Base listener whose callbacks all do nothing, so subclasses override only the events they need.
 */
package com.norterio.nyplayer.net.listeners;

import io.reactivex.disposables.Disposable;

public abstract class OnObserverListener<T> {

    public void onSubscribe(Disposable d) {
    }

    public void onNext(T t) {

    }

    public void onError(String  msg) {

    }

    public void onComplete() {
    }

}
