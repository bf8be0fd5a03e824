/*
 * Keeps the single signed-in account both in memory and in PreferenceStore. The constructor
 * restores it, and server replies that change it write it back. thirdLogin stores the new token
 * and user id and then calls refreshUserInfo. That method copies the full record from /User/info,
 * saves only when a field changed, and posts an EmptyRecord event on success or an EmptyPayload
 * event on failure. logout clears the token, saves, and refreshes too. accountInfo is one shared
 * object updated in place, so callers holding it see the changes.
 */
package com.sysator.android.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.app.common.core.api.ApiRequest;
import com.sysator.android.common.model.AuthToken;
import com.sysator.android.common.model.EmptyPayload;
import com.sysator.android.common.model.EmptyRecord;
import com.sysator.android.common.model.LoginResult2;
import com.sysator.android.common.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

import platform.http.handler.DataHandler;
import platform.http.handler.ResultHandler;
import platform.http.response.BaseResponse;

/**
 * The account manager.
 */

public class AccountManager {

    /**
     * These are preference keys. Renaming one would stop the stored value from being read back.
     */
    private static final String KEY_TOKEN = "account_token";

    private static final String KEY_USER_ID = "account_user_id";

    private static final String KEY_USER_NAME = "account_user_name";

    private static final String KEY_AVATAR_URL = "account_avatar_image_url";

    private static final String KEY_EGOLD = "account_egold";

    private static final String KEY_SHOW_THIRD_LOGIN = "show_third_login";

    /**
     * Created eagerly when the class is first used, so the preferences are read at that moment.
     */
    private static final AccountManager INSTANCE = new AccountManager();

    /**
     * The same object is handed to every caller and updated field by field; it is never replaced.
     */
    private final UserInfo accountInfo = new UserInfo();

    private String token;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Account fields are restored only when both the stored token and the user id are non-empty.
     * Otherwise accountInfo keeps UserInfo's defaults, while token still holds whatever was
     * stored. showThirdLogin defaults to true when it was never saved.
     */
    private AccountManager() {
        token = PreferenceStore.getString(KEY_TOKEN, "");
        final String userId = PreferenceStore.getString(KEY_USER_ID, "");
        final String userName = PreferenceStore.getString(KEY_USER_NAME, "");
        final String avatarUrl = PreferenceStore.getString(KEY_AVATAR_URL, "");
        final int egold = PreferenceStore.getInt(KEY_EGOLD, 0);
        final boolean showThirdLogin = PreferenceStore.getBoolean(KEY_SHOW_THIRD_LOGIN, true);
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
            accountInfo.userId = userId;
            accountInfo.userName = userName;
            accountInfo.headImg = avatarUrl;
            accountInfo.egold = egold;
            accountInfo.showThirdLogin = showThirdLogin;
        }
    }

    public String getToken() {
        // Callers get "" rather than null.
        return (token == null) ? "" : token;
    }

    public UserInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * Saves the token and user id as soon as the reply arrives, with name and avatar still holding
     * their old values, and then refreshUserInfo fills in the rest.
     */
    public void thirdLogin(final Context context, String loginType, String unionId, String wxNickName, String wxAvatar) {
        Map<String, String> params = new HashMap<>();
        params.put("login_type", loginType);
        params.put("unionid", unionId);
        params.put("user_name", wxNickName);
        params.put("headimgurl", wxAvatar);

        new ApiRequest("/user/third_login").post(
                params, new DataHandler<AuthToken>() {
                    @Override
                    public void onData(@NonNull AuthToken newAuthToken) {
                        token = newAuthToken.token;
                        accountInfo.userId = newAuthToken.userId;
                        saveToPreferences();

                        refreshUserInfo();
                    }
                });
    }

    public void refreshUserInfo() {
        final Map<String, String> params = new HashMap<>();
        new ApiRequest("/User/info").post(
                params, new DataHandler<LoginResult2>() {
                    @Override
                    public void onData(@NonNull LoginResult2 loginResult) {
                        // A reply with no user info changes nothing and posts no event.
                        if (loginResult.userInfo == null) {
                            return;
                        }

                        // Compares against the old values before they are overwritten. For
                        // example, egold going from 10 to 12 with everything else equal sets
                        // modified and causes a save, while an identical reply skips the save.
                        boolean modified = !token.equals(loginResult.token) ||
                                !accountInfo.userId.equals(loginResult.userInfo.userId) ||
                                !accountInfo.userName.equals(loginResult.userInfo.userName) ||
                                !accountInfo.headImg.equals(loginResult.userInfo.headImg) ||
                                accountInfo.egold != loginResult.userInfo.egold ||
                                accountInfo.showThirdLogin != loginResult.userInfo.showThirdLogin;

                        token = loginResult.token;
                        accountInfo.userId = loginResult.userInfo.userId;
                        accountInfo.userName = loginResult.userInfo.userName;
                        accountInfo.headImg = loginResult.userInfo.headImg;
                        accountInfo.egold = loginResult.userInfo.egold;
                        accountInfo.showThirdLogin = loginResult.userInfo.showThirdLogin;

                        if (modified) {
                            saveToPreferences();
                        }

                        // Posted on every successful reply that has user info, whether or not
                        // anything changed.
                        EventBus.getDefault().post(new EmptyRecord());
                    }

                    @Override
                    protected void failed(BaseResponse response) {
                        // Failure posts a different event type, so subscribers can tell the two
                        // outcomes apart.
                        EventBus.getDefault().post(new EmptyPayload());
                    }
                });
    }

    public void logout() {
        final Map<String, String> params = new HashMap<>();
        new ApiRequest("/user/logout").post(
                params, new ResultHandler() {
                    @Override
                    public void success() {
                        // Only the token is cleared here; the user fields stay until
                        // refreshUserInfo overwrites them.
                        token = "";
                        saveToPreferences();
                        refreshUserInfo();
                    }
                });
    }

    /**
     * Writes all six values on every call, not just the changed ones.
     */
    private void saveToPreferences() {
        PreferenceStore.putString(KEY_TOKEN, token);
        PreferenceStore.putString(KEY_USER_ID, accountInfo.userId);
        PreferenceStore.putString(KEY_USER_NAME, accountInfo.userName);
        PreferenceStore.putString(KEY_AVATAR_URL, accountInfo.headImg);
        PreferenceStore.putInt(KEY_EGOLD, accountInfo.egold);
        PreferenceStore.putBoolean(KEY_SHOW_THIRD_LOGIN, accountInfo.showThirdLogin);
    }
}
