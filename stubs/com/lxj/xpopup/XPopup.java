/** Stand-in for XPopup's entry point (com.lxj.xpopup): a Builder that hands a max width to a custom popup. */
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {

    private XPopup() {
    }

    /** Collects popup options and applies them in asCustom(). */
    public static class Builder {

        private final Context context;
        private int maxWidth;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /** Hands the options to popup and returns it. */
        public BasePopupView asCustom(BasePopupView popup) {
            popup.setMaxWidth(maxWidth);
            return popup;
        }
    }
}
