/*
 * Fragment base that creates its presenter in onCreate; on destroy it stops that presenter's
 * requests, then calls release for subclass cleanup.
 */
package com.prinorel.base;

import android.os.Bundle;

import com.prinorel.common.base.BasePresenter;

/**
 * A fragment with a presenter: created with the fragment, its work ends with it.
 */
public abstract class MvpFragment<V, P extends BasePresenter<V, ?>> extends BaseFragment {

    private P presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getPresenter returns null until this runs, and createPresenter is called once for each
        // creation of the fragment.
        presenter = createPresenter();
    }

    public abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    public abstract void release();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unSubscribe();
        }
        release();
    }
}
