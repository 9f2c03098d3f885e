/*
 * Exposes methods to page JavaScript through @JavascriptInterface, each acting through the owning
 * fragment. One starts a barcode scan with the ZXing integrator, one opens MainActivity, and one
 * has an empty body.
 */
package app.web;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.google.zxing.integration.android.IntentIntegrator;
import com.prinorel.activity.MainActivity;
import com.prinorel.activity.WebFragment;

public final class JsBridge {

    public final WebFragment fragment;

    public JsBridge(WebFragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void openDebugX5() {

    }

    @JavascriptInterface
    public void openQRCodeScan() {
        // The integrator launches the scanner for a result, so the scan result comes back through
        // the hosting activity's onActivityResult, not through this class.
        new IntentIntegrator(this.fragment.getActivity()).initiateScan();
    }

    @JavascriptInterface
    public void openWebkit() {
        this.fragment.startActivity(new Intent(this.fragment.getActivity(), MainActivity.class));
    }
}
