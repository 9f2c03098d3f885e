package com.prinorel.common.base;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Holds the view and the model of one screen and the requests it started, which end with the screen.
 */
public class BasePresenter<V, M> {

    private final V view;
    private final M model;
    /**
     * Everything passed to addSubscribe is held here until unSubscribe.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public BasePresenter(V view, M model) {
        this.view = view;
        this.model = model;
    }

    public V getView() {
        return view;
    }

    public M getModel() {
        return model;
    }

    public void addSubscribe(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Called when the screen is destroyed, so no answer reaches a view that is gone.
     */
    public void unSubscribe() {
        // clear, not dispose: the container stays usable, so subscriptions added afterwards are
        // kept rather than disposed at once.
        disposables.clear();
    }
}
