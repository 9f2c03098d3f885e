/** Stand-in for the AVLoadingIndicatorView loading indicator library: a plain View that show() makes visible and hide() makes gone. */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Makes the indicator visible. */
    public void show() {
        // Shows at once, unlike the library's delayed show().
        setVisibility(VISIBLE);
    }

    /** Hides the indicator (GONE). */
    public void hide() {
        setVisibility(GONE);
    }
}
