package app.web;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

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
        new IntentIntegrator(this.fragment.getActivity()).initiateScan();
    }

    @JavascriptInterface
    public void openWebkit() {
        WebFragment webFragment = this.fragment;
        FragmentActivity activity = webFragment.getActivity();
        webFragment.startActivity(new Intent(activity, (Class<?>) MainActivity.class));
    }
}
