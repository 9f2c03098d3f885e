package com.prinorel.ViewModel;

import androidx.lifecycle.MutableLiveData;

import com.prinorel.common.constant.WebBean;

/**
 * The app detail, shared by the splash screen that asks for it and the web screen that loads it.
 */
public class WebLiveData extends MutableLiveData<WebBean> {

    private static WebLiveData instance;

    /**
     * A single instance for the process, created on first call, so setter and observers share one
     * value.
     */
    public static WebLiveData getInstance() {
        if (instance == null) {
            instance = new WebLiveData();
        }
        return instance;
    }
}
