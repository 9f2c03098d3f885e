/*
 * Base screen that sets up views and then data when created, and on destroy stops the presenter's
 * requests and closes a loading dialog that is still showing; subclasses supply messages, loading,
 * permission results and a context.
 */
package base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.prinorel.common.base.BasePresenter;

import loading.LoadingDialog;

/**
 * A screen with a presenter: onCreate builds its views, then its data; the presenter's work ends
 * with the screen.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set by subclasses and may stay null, which onDestroy allows for.
     */
    public BasePresenter presenter;
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views come first so that initData can fill them.
        initViews();
        initData();
    }

    public abstract void initViews();

    public void initData() {
    }

    public abstract void showMessage(String msg);

    public abstract void showLoading(boolean isShow);

    public abstract void onPermissionGranted(String... permissions);

    public abstract Context getContext();

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.unSubscribe();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
