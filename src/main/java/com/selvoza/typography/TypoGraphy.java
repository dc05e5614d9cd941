package com.selvoza.typography;

import android.app.Application;

public class TypoGraphy extends Application {
    // The message server that NetworkChangeReceiver asks; set from the api_url string resource.
    public static String apiUrl;

    @Override public void onCreate() {
        super.onCreate();
        apiUrl = getString(R.string.api_url);
    }
}
