package com.sysator.android;

import android.content.Context;

import com.app.common.CommonParams;
import com.app.common.core.api.LoginExpiredHandler;
import com.sysator.android.common.BillingManager;

import platform.http.HttpClient;

/**
 * The application: hands the common parameters and the login-expired handler to the HTTP client,
 * and connects billing so that owned purchases are restored at start.
 */
public class Application extends android.app.Application {

    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getContext works from here on. Calling getContext before onCreate fails
        // because instance is null.
        instance = this;
        // Both HTTP hooks are set before billing connects, so any request made from then on
        // carries them.
        HttpClient.setCommonParamsProvider(new CommonParams());
        HttpClient.setErrorInterceptor(new LoginExpiredHandler());
        BillingManager.getInstance().connect();
    }
}
