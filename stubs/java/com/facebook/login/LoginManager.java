// Stand-in for Facebook login: logInWithReadPermissions starts a login activity for result (REQUEST_CODE); the result
// intent then handed to CallbackManager.onActivityResult decides: RESULT_CANCELED → onCancel; an "error" extra →
// onError; else the extras "user_id" (required), "name", "picture_url" make the AccessToken and the current Profile
// (trackers are told), then onSuccess.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String userId = data == null ? null : data.getStringExtra("user_id");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data != null && data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else if (TextUtils.isEmpty(userId)) {
                callback.onError(new FacebookException("login result without user_id"));
            } else {
                // This token only reaches the callback; the Facebook SDK also makes it the current
                // AccessToken.
                AccessToken token = new AccessToken(userId);
                Profile.setCurrentProfile(new Profile(data.getStringExtra("name"),
                        data.getStringExtra("picture_url")));
                callback.onSuccess(new LoginResult(token));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.login.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
