/** Stand-in for XPopup's CenterPopupView (com.lxj.xpopup): inflates the subclass's layout centered in the popup on first show. */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    /** The layout shown in the middle of the popup. */
    protected abstract int getImplLayoutId();

    @Override
    void beforeCreate() {
        View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                maxWidth > 0 ? maxWidth : FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(content, params);
    }
}
