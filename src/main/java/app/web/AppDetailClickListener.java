package app.web;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prinorel.activity.StartActivity;
import com.prinorel.common.mvp.model.ApiModel;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;

import contracts.ApiModelHolder;
import contracts.AppDetailView;
import presenters.AppDetailPresenter;
import presenters.AppDetailSubscriber;

public final class AppDetailClickListener implements View.OnClickListener {

    public final StartActivity activity;

    public final HashMap params;

    public AppDetailClickListener(StartActivity activity, HashMap params) {
        this.activity = activity;
        this.params = params;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = StartActivity.zeroCode;
        StartActivity startActivity = this.activity;
        if (!StartActivity.isNetworkAvailable(startActivity)) {
            Toast.makeText(startActivity, "Lỗi mạng", 0).show();
            return;
        }
        ((AVLoadingIndicatorView) startActivity.binding.loadingView).show();
        ((AVLoadingIndicatorView) startActivity.binding.loadingView).setVisibility(View.VISIBLE);
        ((LinearLayout) startActivity.binding.contentLayout).setVisibility(View.GONE);
        if (startActivity.presenter == null) {
            startActivity.presenter = startActivity.createPresenter();
        }
        AppDetailPresenter appDetailPresenter = (AppDetailPresenter) startActivity.presenter;
        appDetailPresenter.addDisposable((AppDetailSubscriber) ((ApiModel) (ApiModelHolder) appDetailPresenter.model).appDetail(this.params).subscribeWith(new AppDetailSubscriber(appDetailPresenter, (AppDetailView) appDetailPresenter.view)));
    }
}
