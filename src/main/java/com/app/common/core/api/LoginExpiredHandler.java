/*
 * For error code 20003, asks AccountManager to refresh user info unless the URL contains
 * "/User/info"; returns true for that code only and false for every other.
 */
package com.app.common.core.api;

import com.sysator.android.common.AccountManager;

import platform.http.handler.ErrorInterceptor;

public class LoginExpiredHandler implements ErrorInterceptor {

    @Override
    public boolean handleError(int errorCode, String errorMessage, String url) {
        switch (errorCode) {
            case 20003:
                if (!url.contains("/User/info")) {
                    AccountManager.getInstance().refreshUserInfo();
                }
                return true;
        }
        return false;
    }

}
