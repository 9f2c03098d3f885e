/** Stand-in for XPopup's BasePopupView (com.lxj.xpopup): a FrameLayout that show() lays over the activity's content view and dismiss() removes. */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {

    /** Max width of the popup's content in px (0 = no limit); set by XPopup.Builder. */
    public int maxWidth;

    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    /** Adds this popup over the activity's content view; calls onCreate() on the first show. */
    public BasePopupView show() {
        if (getParent() != null) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            throw new IllegalStateException("popup context is not an Activity");
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        setBackgroundColor(0x80000000);
        // Outside touches and the back key never dismiss here; XPopup dismisses on both by
        // default.
        setClickable(true);
        content.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!created) {
            created = true;
            beforeCreate();
            onCreate();
        }
        return this;
    }

    /** Removes this popup from its parent. */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /** Called once, on the first show. */
    protected void onCreate() {
    }

    /** Hook for subclasses to build their content before onCreate(). */
    void beforeCreate() {
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
