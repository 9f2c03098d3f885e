/*
 * Hosts the main screen. initViews inflates the layout, checks that its two required child views
 * exist, binds them, attaches a single WebFragment and registers a layout-change listener. It then
 * creates the presenter on first use and runs a notification-permission request through an Rx
 * chain whose subscription is handed to the presenter. When onPermissionGranted receives the
 * notification permission as its first element, Firebase is started. showMessage reacts only to
 * the no-permission string, and showLoading creates one loading dialog on first use and toggles
 * it.
 */
package com.prinorel.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewbinding.ViewBindings;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.prinorel.common.mvp.contract.IMain$IView;
import com.prinorel.common.mvp.model.ApiModel;
import com.prinorel.common.mvp.presenter.IMainPresenter;
import com.prinorel.databinding.ActivityMainBinding;
import com.prinorel.dialog.BaseWindow;
import com.prinorel.official.vnjun88.R;

import io.reactivex.rxjava3.core.Observable;

import base.BaseActivity;
import contract.ErrorConsumer;
import contract.PermissionSubscriber;
import loading.LoadingDialog;
import permission.PermissionComposer;
import permission.PermissionRequest;
import app.web.ViewHeightAdjuster;
import ui.WindowClickListener;
import views.StartBinding;

public class MainActivity extends BaseActivity implements IMain$IView {

    public ActivityMainBinding binding;
    public WebFragment webViewFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void initViews() {
        // Inflating with a null parent returns the layout root itself, which is later cast to
        // RelativeLayout and set as the content view.
        View view = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // missingId records which required view to name in the exception below. It starts at
        // fragmentContainer and is switched to viewTop once the container has been found.
        int missingId = R.id.fragmentContainer;
        if (ViewBindings.findChildViewById(view, R.id.fragmentContainer) != null) {
            RelativeLayout root = (RelativeLayout) view;
            View viewTop = ViewBindings.findChildViewById(view, R.id.viewTop);
            if (viewTop != null) {
                binding = ActivityMainBinding.bind(root);
                setContentView(root);

                FragmentManager fm = getSupportFragmentManager();
                // Looking the fragment up by tag first means a WebFragment that the fragment
                // manager restored on recreation is reused instead of a second one being added.
                webViewFragment = (WebFragment) fm.findFragmentByTag("webViewFragment");
                if (webViewFragment == null) {
                    webViewFragment = new WebFragment();
                    FragmentTransaction ft = fm.beginTransaction();

                    ft.add(R.id.fragmentContainer, webViewFragment, "webViewFragment");
                    ft.commit();
                }

                // The listener is added from a posted runnable, so it is registered when the root
                // view's message queue runs it rather than during initViews.
                binding.rootView.post(() -> binding.rootView.addOnLayoutChangeListener(new ViewHeightAdjuster(this)));

                // presenter is inherited from BaseActivity and is created here only if nothing has
                // set it yet.
                if (presenter == null) {
                    presenter = createPresenter();
                }
                IMainPresenter mainPresenter = (IMainPresenter) presenter;
                String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
                PermissionRequest request = new PermissionRequest();
                FragmentManager manager = getSupportFragmentManager();
                // The request gets its fragment supplier before the chain is built, because
                // PermissionComposer receives this same request object.
                request.fragmentSupplier = new StartBinding(request, manager);
                // Observable.just emits TRIGGER once, and PermissionComposer turns it into the
                // permission result. The subscription is registered with the presenter through
                // addSubscribe, and errors go to ErrorConsumer.
                mainPresenter.addSubscribe(Observable.just(PermissionRequest.TRIGGER)
                        .compose(new PermissionComposer(request, permissions))
                        .subscribe(new PermissionSubscriber(mainPresenter, permissions, this),
                                new ErrorConsumer(mainPresenter)));
                return;
            }
            missingId = R.id.viewTop;
        }
        // This is reached only when a required view is missing. For example, if the container
        // exists but viewTop does not, missingId is viewTop, and that resource name appears in the
        // message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void initData() {
        super.initData();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    public final IMainPresenter createPresenter() {
        return new IMainPresenter(this, new ApiModel(this));
    }

    @Override
    public final void onPermissionGranted(String... permissions) {
        // Only the first element is compared, so Firebase starts only when POST_NOTIFICATIONS
        // comes first in the granted list.
        if (permissions[0].equals(Manifest.permission.POST_NOTIFICATIONS)) {
            //=======================Firebase初始化===========================
            FirebaseApp.initializeApp(this);
            // Messaging auto-init is enabled only after initializeApp has run on this context.
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            FirebaseAnalytics.getInstance(this);
            //=======================Firebase初始化===========================
        }
    }

    @Override
    public final void showMessage(String msg) {

        // Every other message, including null, is ignored, so only the no-permission text opens a
        // popup.
        if (msg != null && msg.equals(getString(R.string.no_permission))) {
            // getDimension returns pixels as a float. It is truncated to an int to cap the popup
            // width.
            int width = (int) (getResources().getDimension(R.dimen.x1080));
            BasePopupView popup = new BaseWindow(MainActivity.this, new WindowClickListener(MainActivity.this, 0));
            new XPopup.Builder(this).maxWidth(width).asCustom(popup).show();
        }
    }


    @Override
    public final void showLoading(boolean isShow) {
        /**
         * Loading show or hide
         */
        if (loadingDialog == null) {
            // The dialog is created on the first call and reused afterwards.
            loadingDialog = LoadingDialog.create(this);
        }
        if (isShow) {
            // The isShowing checks turn repeated calls with the same flag into no-ops.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientation changes are only logged, and no layout is changed here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 处理横屏逻辑
            Log.d("ScreenOrientation", "横屏");

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 处理竖屏逻辑
            Log.d("ScreenOrientation", "竖屏");

        }
    }

}
