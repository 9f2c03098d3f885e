/*
 * Gives a screen the app's loading dialog, built by LoadingDialog.create.
 */
package com.prinorel.common.utils;

import android.app.Activity;
import android.app.Dialog;

import loading.LoadingDialog;

public class DialogUtils {

    public static Dialog loadingDialog(Activity activity) {
        return LoadingDialog.create(activity);
    }
}
