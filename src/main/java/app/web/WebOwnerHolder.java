/*
 * Chrome client bound to a WebFragment; it adds only the fragment reference to BaseChromeClient.
 */
package app.web;

import app.gif.BaseChromeClient;

public final class WebOwnerHolder extends BaseChromeClient {

    public final WebFragment fragment;

    public WebOwnerHolder(WebFragment fragment) {
        this.fragment = fragment;
    }

}
