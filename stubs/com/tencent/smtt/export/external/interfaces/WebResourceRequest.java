/** Stand-in for Tencent X5's WebResourceRequest (not served on Maven Central): a request the web view is making. */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {

    boolean isForMainFrame();

    Uri getUrl();
}
