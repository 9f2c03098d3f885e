package com.prinorel.ViewModel;

import androidx.lifecycle.MutableLiveData;

/**
 * The push token, posted by the push service and sent to the API by the web screen.
 */
public class TokenLiveData extends MutableLiveData<String> {

    private static TokenLiveData instance;

    public static TokenLiveData getInstance() {
        // Created on first call; after that every caller gets this same instance.
        if (instance == null) {
            instance = new TokenLiveData();
        }
        return instance;
    }
}
