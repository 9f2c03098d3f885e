/** Stand-in for Tencent X5's WebResourceError (not served on Maven Central): why a resource failed to load. */
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {

    int getErrorCode();

    CharSequence getDescription();
}
