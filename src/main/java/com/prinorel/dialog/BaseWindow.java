package com.prinorel.dialog;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.CenterPopupView;
import com.prinorel.official.vnjun88.R;

/**
 * The no-permission popup: its message and a button that runs the given action and closes it.
 */
public class BaseWindow extends CenterPopupView {

    private final View.OnClickListener listener;

    public BaseWindow(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_no_permission;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // tvConfirm must be in popup_no_permission, or findViewById returns null here.
        findViewById(R.id.tvConfirm).setOnClickListener(view -> {
            // The given action runs first, then the popup closes; a null listener throws on click.
            listener.onClick(view);
            dismiss();
        });
    }
}
