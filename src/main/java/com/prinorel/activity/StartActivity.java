/*
 * Runs the launch screen. initViews inflates and checks three required views, binds them, and
 * gives the retry view a click listener that carries a fixed alias and country map. With no
 * network it hides the spinner and shows the error layout. Otherwise it creates the presenter and
 * requests the app detail with the same map. Both the success callback showAppDetail and showError
 * go through showMessage. When the network is up, showMessage clears WebLiveData, opens
 * MainActivity with a slide animation and finishes this screen. showAppDetail then publishes the
 * received bean.
 */
package com.prinorel.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.prinorel.ViewModel.WebLiveData;
import com.prinorel.common.constant.WebBean;
import com.prinorel.common.mvp.contract.IStart$IView;
import com.prinorel.common.mvp.model.ApiModel;
import com.prinorel.common.mvp.presenter.IStartPresenter;
import com.prinorel.databinding.ActivityStartBinding;
import com.prinorel.official.vnjun88.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;

import base.BaseActivity;
import app.web.AppDetailClickListener;

public class StartActivity extends BaseActivity implements IStart$IView {

    public ActivityStartBinding binding;

    @Override
    public final void initViews() {
        View view = getLayoutInflater().inflate(R.layout.activity_start, null, false);
        // missingId is moved forward before each lookup, so the exception names the first required
        // view that was not found.
        int missingId = R.id.layoutError;
        LinearLayout layoutError = ViewBindings.findChildViewById(view, R.id.layoutError);
        if (layoutError != null) {
            missingId = R.id.loading;
            AVLoadingIndicatorView loadingView = ViewBindings.findChildViewById(view, R.id.loading);
            if (loadingView != null) {
                missingId = R.id.tvRetry;
                TextView tvRetry = ViewBindings.findChildViewById(view, R.id.tvRetry);
                if (tvRetry != null) {
                    RelativeLayout root = (RelativeLayout) view;
                    binding = new ActivityStartBinding(root, layoutError, loadingView, tvRetry);
                    setContentView(root);


                    //****************************retry click****************************

                    HashMap m = new HashMap<>();
                    m.put("alias", "com.prinorel.official.vnjun88");
                    m.put("country", "VN");
                    binding.tvRetry.setOnClickListener(new AppDetailClickListener(this, m));
                    //****************************retry click****************************



                    if (!isNetworkAvailable(this)) {
                        binding.loading.hide();
                        binding.layoutError.setVisibility(View.VISIBLE);
                        return;
                    }

                    if (this.presenter == null) {
                        this.presenter = createPresenter();
                    }
                    IStartPresenter presenter = (IStartPresenter) this.presenter;

                    presenter.appDetail(m);
                    return;
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void showMessage(String msg) {

        // The network is checked again here. If it is down, the user stays on this screen with the
        // error layout instead of moving on.
        if (!isNetworkAvailable(this)) {
            binding.loading.hide();
            binding.layoutError.setVisibility(View.VISIBLE);
            return;
        }

        // The shared value is cleared before MainActivity starts, so it does not pick up an
        // earlier value. showAppDetail sets the new bean right after this returns.
        WebLiveData.getInstance().setValue(null);

        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);

        // The transition override applies to the startActivity call just before it.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finishing removes the launch screen, so the back button does not return to it.
        finish();
    }

    public final IStartPresenter createPresenter() {
        return new IStartPresenter(this, new ApiModel(this));
    }

    @Override
    public final void showAppDetail(WebBean bean) {
        // A null message skips nothing, because showMessage does not look at its argument. Only
        // the network check decides whether to navigate.
        showMessage(null);
        // Published after showMessage cleared the old value, for the web screen to load.
        WebLiveData.getInstance().setValue(bean);
    }

    @Override
    public final void showError(String msg, String code) {
        // msg and code are not inspected, so an error takes the same offline-or-navigate path as a
        // success, just without a bean being published.
        showMessage(msg);
    }

    @Override
    public final void showLoading(boolean b) {

    }

    @Override
    public final void onPermissionGranted(String... permission) {

    }

    /**
     * Returns true only when an active network exists and reports itself as connected. A null
     * NetworkInfo counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {
            return true;
        }

        return false;
    }

    @Override
    public final Context getContext() {
        return this;
    }

}
