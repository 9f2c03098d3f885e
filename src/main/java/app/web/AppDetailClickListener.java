/*
 * Handles a click on the start screen by requesting app details. When the device has a network, it
 * shows the loading indicator, hides the error layout and passes the stored parameter map to the
 * activity's presenter. When there is no network, it shows a short toast and stops.
 */
package app.web;

import android.view.View;
import android.widget.Toast;

import com.prinorel.activity.StartActivity;
import com.prinorel.common.mvp.presenter.IStartPresenter;

import java.util.HashMap;

public final class AppDetailClickListener implements View.OnClickListener {

    public final StartActivity activity;

    public final HashMap params;

    public AppDetailClickListener(StartActivity activity, HashMap params) {
        this.activity = activity;
        this.params = params;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        StartActivity startActivity = this.activity;
        // The network check runs first, so the loading state never appears when no request will be
        // sent.
        if (!StartActivity.isNetworkAvailable(startActivity)) {
            Toast.makeText(startActivity, "Lỗi mạng", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity.binding.loading.show();
        startActivity.binding.loading.setVisibility(View.VISIBLE);
        startActivity.binding.layoutError.setVisibility(View.GONE);
        // The presenter is created on first use, so this click still works when no other code has
        // created it yet.
        if (startActivity.presenter == null) {
            startActivity.presenter = startActivity.createPresenter();
        }
        IStartPresenter appDetailPresenter = (IStartPresenter) startActivity.presenter;
        appDetailPresenter.appDetail(this.params);
    }
}
