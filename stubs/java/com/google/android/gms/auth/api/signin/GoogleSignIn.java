// Stand-in for Google Sign-In: the account comes only from the extras of the result intent handed in by a run or a
// test: "id" (required), "display_name", "photo_url"; a null intent or no id fails with ApiException("12501: ...").
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            return new Task<>(null, new ApiException("12501: sign-in cancelled"));
        }
        String photoUrl = data.getStringExtra("photo_url");
        return new Task<>(new GoogleSignInAccount(id, data.getStringExtra("display_name"),
                photoUrl == null ? null : Uri.parse(photoUrl)), null);
    }
}
