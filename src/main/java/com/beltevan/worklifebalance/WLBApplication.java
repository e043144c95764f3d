/*
 * Application class whose startup adds nothing to the platform's own.
 */
package com.beltevan.worklifebalance;

import android.app.Application;

public final class WLBApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
