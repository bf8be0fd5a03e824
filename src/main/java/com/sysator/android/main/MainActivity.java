/*
 * Runs the home screen: a list of novels, banner and ad rows, a side drawer with the user's
 * profile, Facebook and Google login, name editing and rewarded video ads. onCreate wires views,
 * login callbacks, the EventBus subscription and the ad listener; data then arrives
 * asynchronously, and posted events drive refreshUserInfo and loadHomeData. Login results come
 * back through onActivityResult and end in AccountManager.thirdLogin. The flags showAdWhenLoaded
 * and adRequested are shared between the ad holder's calls to loadRewardAd and showRewardAd and
 * the ad listener's callbacks.
 */
package com.sysator.android.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.core.AppConfig;
import com.app.common.core.api.ApiRequest;
import com.app.common.core.util.UrlRouter;
import com.base.lib.core.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.sysator.android.Application;
import com.sysator.android.R;
import com.sysator.android.common.PayResultEvent;
import com.sysator.android.common.AccountManager;
import com.sysator.android.common.AdRequestFactory;
import com.sysator.android.common.BaseActivity;
import com.sysator.android.common.PreferenceStore;
import com.sysator.android.common.model.EmptyPayload;
import com.sysator.android.common.model.EmptyRecord;
import com.sysator.android.common.model.EmptyResponse;
import com.sysator.android.common.model.TextRemainder;
import com.sysator.android.common.model.UserInfo;
import com.sysator.android.main.model.HomeTemplates;
import com.sysator.android.main.model.SignPopResponse;
import com.sysator.android.privacypolicy.PrivacyPolicyActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.http.handler.DataHandler;
import platform.http.handler.ResultHandler;
import platform.http.response.BaseResponse;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from other
     * results, including Facebook's.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 100;

    private ImageView avatarImageView;
    private TextView balanceTextView;
    private RecyclerView recyclerView;
    private MainAdapter adapter;

    private DrawerLayout drawerLayout;
    private ImageView drawerAvatarImageView;
    private TextView drawerUserNameTextView;
    private TextView drawerUserIdTextView;
    private TextView drawerLoginHintTextView;
    private View drawerLoginFacebookButton;
    private View drawerLoginGoogleButton;
    private View drawerLogoutButton;
    private ViewGroup userNameEditViewGroup;
    private EditText userNameEditText;

    private GoogleSignInClient googleSignInClient;
    private CallbackManager callbackManager;
    /**
     * Facebook token held between a successful login and the moment a profile is available;
     * updateFacebookProfile consumes it and sets it back to null.
     */
    private AccessToken accessToken;
    private ProfileTracker profileTracker;
    /**
     * Set when showRewardAd is called before the ad has loaded, so the load callback shows the ad
     * as soon as it arrives.
     */
    private boolean showAdWhenLoaded = false;
    /**
     * True while a load started by loadRewardAd is in flight, so showRewardAd does not start a
     * second one.
     */
    private boolean adRequested = false;

    private RewardedVideoAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Views come first because refreshUserInfo writes into them; the login callbacks and the
        // ad instance must exist before onActivityResult, onDestroy or an ad row's bind can use
        // them.
        initViews();
        initLogin();
        refreshUserInfo();
        // Once registered, the onEventMainThread methods below receive posted events on the main
        // thread until onDestroy unregisters them.
        EventBus.getDefault().register(this);
        showPrivacyPolicyIfNeeded();
        AccountManager.getInstance().refreshUserInfo();

        initRewardedAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        profileTracker.stopTracking();
        rewardedAd.destroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Facebook
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The Facebook callback manager sees every result first; for its own login it ends in the
        // FacebookCallback registered in initLogin.
        super.onActivityResult(requestCode, resultCode, data);

        // Google
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            // getResult throws ApiException when sign-in did not succeed, which the catch turns
            // into a toast; a null account just ends the method.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account == null) {
                    return;
                }
                // The first argument tells AccountManager which provider signed in: this call
                // passes "1" for Google and updateFacebookProfile passes "2" for Facebook; a
                // missing photo URL is sent as an empty string.
                AccountManager.getInstance().thirdLogin(this, "1", account.getId(), account.getDisplayName(),
                        account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
            } catch (ApiException e) {
                UrlRouter.toast(this, "Login failed: " + e.getMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_button:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.balance_text_view:
                UrlRouter.route(this, "tantan://pay");
                break;
            case R.id.drawer_help_button:
                UrlRouter.h5(this, AppConfig.coverUrl);
                break;
            case R.id.drawer_user_name_text_view:
                // Prefills the editor with the current name and puts the cursor at its end before
                // showing the panel and keyboard.
                userNameEditText.setText(drawerUserNameTextView.getText());
                userNameEditText.setSelection(userNameEditText.getText().length());
                userNameEditViewGroup.setVisibility(View.VISIBLE);
                showSoftInput(userNameEditText);
                break;
            case R.id.drawer_login_facebook_button:
                List<String> permissionList = new ArrayList<>();
                permissionList.add("public_profile");
                // Only public_profile is asked for; the result arrives through onActivityResult
                // and the callback manager.
                LoginManager.getInstance().logInWithReadPermissions(this, permissionList);
                break;
            case R.id.drawer_login_google_button:
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, REQUEST_GOOGLE_SIGN_IN);
                break;
            case R.id.drawer_logout_button:
                AccountManager.getInstance().logout();
                break;
            case R.id.drawer_privacy_policy_button:
                UrlRouter.h5(this, AppConfig.materialPageUrl);
                break;
            case R.id.user_name_discard_button_1:
            case R.id.user_name_discard_button_2:
                hideSoftInput();
                userNameEditViewGroup.setVisibility(View.INVISIBLE);
                break;
            case R.id.load_failed_reload_button:
                // Without account info or a token the account is refreshed instead of the list;
                // with both present the home list is requested again.
                if (AccountManager.getInstance().getAccountInfo() == null || AccountManager.getInstance().getToken() == null) {
                    AccountManager.getInstance().refreshUserInfo();
                } else {
                    loadHomeData();
                }
                break;
            case R.id.user_name_confirm_button:
                Map<String, String> param = new HashMap<>();
                param.put("user_name", userNameEditText.getText().toString());
                // success asks AccountManager to refresh the account; end hides the keyboard and
                // closes the panel.
                new ApiRequest("/user/modify_user_name").post(param, new ResultHandler() {
                    @Override
                    public void success() {
                        AccountManager.getInstance().refreshUserInfo();
                    }

                    @Override
                    public void end() {
                        hideSoftInput();
                        userNameEditViewGroup.setVisibility(View.INVISIBLE);
                    }
                });
                break;
        }
    }

    /**
     * Finds every view field and registers this activity as click listener for each button that
     * onClick handles; refreshUserInfo and loadHomeData dereference these fields, so this must run
     * first.
     */
    private void initViews() {
        avatarImageView = findViewById(R.id.avatar_image_view);
        findViewById(R.id.avatar_button).setOnClickListener(this);
        balanceTextView = findViewById(R.id.balance_text_view);
        balanceTextView.setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new MainAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        drawerLayout = findViewById(R.id.drawer);
        drawerAvatarImageView = findViewById(R.id.drawer_avatar_image_view);
        drawerUserNameTextView = findViewById(R.id.drawer_user_name_text_view);
        drawerUserNameTextView.setOnClickListener(this);
        drawerUserIdTextView = findViewById(R.id.drawer_user_id_text_view);
        findViewById(R.id.drawer_help_button).setOnClickListener(this);
        drawerLoginHintTextView = findViewById(R.id.drawer_login_hint_text_view);
        drawerLoginFacebookButton = findViewById(R.id.drawer_login_facebook_button);
        drawerLoginFacebookButton.setOnClickListener(this);
        drawerLoginGoogleButton = findViewById(R.id.drawer_login_google_button);
        drawerLoginGoogleButton.setOnClickListener(this);
        drawerLogoutButton = findViewById(R.id.drawer_logout_button);
        drawerLogoutButton.setOnClickListener(this);
        findViewById(R.id.drawer_privacy_policy_button).setOnClickListener(this);
        userNameEditViewGroup = findViewById(R.id.user_name_edit_view_group);
        findViewById(R.id.user_name_discard_button_1).setOnClickListener(this);
        userNameEditText = findViewById(R.id.user_name_edit_text);
        findViewById(R.id.user_name_confirm_button).setOnClickListener(this);
        findViewById(R.id.user_name_discard_button_2).setOnClickListener(this);

        {
            // loadFailedViewGroup is declared further down but assigned here, so
            // updateLoadFailedVisibility and loadHomeData can rely on it after onCreate.
            loadFailedViewGroup = findViewById(R.id.load_failed_view_group);
            findViewById(R.id.load_failed_reload_button).setOnClickListener(this);
        }
    }

    /**
     * Sets up both login providers. Google uses the default sign-in options. The Facebook callback
     * stores the token, and both the immediate profile check and the profile tracker feed
     * updateFacebookProfile, which logs in once token and profile are both present.
     */
    private void initLogin() {
        this.googleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .build());

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            public void handleLoginResult(@Nullable LoginResult loginResult) {
                if (loginResult == null) {
                    return;
                }
                // Keep the token so a later profile change can still complete the login when the
                // current profile is still null.
                accessToken = loginResult.getAccessToken();
                Profile profile = Profile.getCurrentProfile();
                updateFacebookProfile(profile);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                UrlRouter.toast(MainActivity.this, "Login failed: " + exception.getMessage());
            }
        });
        // Fires when the current Facebook profile changes, covering logins whose profile arrives
        // after onSuccess.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(
                    Profile oldProfile,
                    Profile currentProfile) {
                updateFacebookProfile(currentProfile);
            }
        };
    }

    /**
     * Logs in to the backend only when both a pending token and a profile exist. Clearing
     * accessToken before the call means a later profile change, such as one from the tracker after
     * the immediate check already succeeded, does not log in a second time.
     */
    private void updateFacebookProfile(@Nullable Profile profile) {
        if (accessToken == null || profile == null) {
            return;
        }
        String id = accessToken.getUserId();
        accessToken = null;
        // The picture is requested 100 dp square in pixels: density 2.0 gives 200 by 200, and the
        // cast truncates, so 2.625 gives 262.
        String avatarUrl = profile.getProfilePictureUri((int) (100 * getResources().getDisplayMetrics().density), (int) (100 * getResources().getDisplayMetrics().density)).toString();
        AccountManager.getInstance().thirdLogin(this, "2", id, profile.getName(), avatarUrl);
    }

    private ViewGroup loadFailedViewGroup;

    /**
     * Shows the failure panel only when the list is empty, so a failed reload leaves earlier
     * content on screen instead of covering it.
     */
    private void updateLoadFailedVisibility() {
        if (adapter.getItemCount() <= 0) {
            loadFailedViewGroup.setVisibility(View.VISIBLE);
        } else {
            loadFailedViewGroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests the home list; on success it replaces the adapter data, hides the failure panel,
     * then chains a config request that may show a popup dialog. On failure only the panel's
     * visibility is recomputed.
     */
    private void loadHomeData() {
        final HashMap<String, String> param = new HashMap<>();
        new ApiRequest("/Essence/list").post(param, new DataHandler<HomeTemplates>() {
            @Override
            public void onData(@NonNull HomeTemplates template) {
                adapter.setData(template);
                loadFailedViewGroup.setVisibility(View.INVISIBLE);
                final HashMap<String, String> param = new HashMap<>();
                new ApiRequest("/config/get").post(param, new DataHandler<SignPopResponse>() {
                    @Override
                    public void onData(@NonNull SignPopResponse config) {
                        // No popup unless the config carries a signPop marked show; its text falls
                        // back to a fixed title when missing or empty.
                        if (config.signPop == null || (!config.signPop.show)) {
                            return;
                        }
                        // show() comes before showHtmlTitle because the dialog's title view is
                        // only found in its onCreate, which runs on the first show.
                        MainDialog dialog = new MainDialog(MainActivity.this);
                        dialog.show();
                        if (config.signPop.info != null && !TextUtils.isEmpty(config.signPop.info.text)) {
                            dialog.showHtmlTitle(config.signPop.info.text);
                        } else {
                            dialog.showHtmlTitle("日常簽到獎勵");
                        }
                        AccountManager.getInstance().refreshUserInfo();
                    }
                });
            }

            @Override
            protected void failed(BaseResponse response) {
                updateLoadFailedVisibility();
            }
        });
    }

    /**
     * The Glide target is built on avatarImageView, but onResourceReady leaves the avatar alone
     * and uses the loaded image as the background of the bgLayout view.
     */
    public void onEventMainThread(EmptyResponse event) {
        Glide.with(this)
                .load("https://static.example/avg/cover/26fdb45f14208cc46deb206050b91f7e.jpg")
                .into(new ViewTarget<View, GlideDrawable>(avatarImageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                        findViewById(R.id.bgLayout).setBackgroundDrawable(resource.getCurrent());
                    }
                });
    }

    /**
     * Recomputes the failure panel from the adapter's current item count.
     */
    public void onEventMainThread(EmptyPayload event) {
        updateLoadFailedVisibility();
    }

    public void onEventMainThread(EmptyRecord event) {
        refreshUserInfo();
        loadHomeData();
    }

    public void onEventMainThread(PayResultEvent event) {
        // Only a code of 0 triggers an account refresh; any other result is ignored.
        if (event.code == 0) {
            AccountManager.getInstance().refreshUserInfo();
        }
    }

    /**
     * Copies the cached account from AccountManager into the header and drawer; every field is
     * read without a null check, so getAccountInfo must return an object. The third-party login
     * buttons and the logout button are shown exclusively, chosen by showThirdLogin.
     */
    private void refreshUserInfo() {
        UserInfo userInfo = AccountManager.getInstance().getAccountInfo();
        ImageUtils.load(avatarImageView, userInfo.headImg, R.drawable.avatar_32);
        // Concatenating with an empty string turns the number into text; an int passed straight to
        // setText would be taken as a string resource id.
        balanceTextView.setText("" + userInfo.egold);
        ImageUtils.load(drawerAvatarImageView, userInfo.headImg, R.drawable.avatar_80);
        drawerUserNameTextView.setText(userInfo.userName);
        drawerUserIdTextView.setText("UID: " + userInfo.userId);

        if (AccountManager.getInstance().getAccountInfo().showThirdLogin) {
            drawerLoginHintTextView.setVisibility(View.VISIBLE);
            drawerLoginFacebookButton.setVisibility(View.VISIBLE);
            drawerLoginGoogleButton.setVisibility(View.VISIBLE);
            drawerLogoutButton.setVisibility(View.INVISIBLE);
        } else {
            drawerLoginHintTextView.setVisibility(View.INVISIBLE);
            drawerLoginFacebookButton.setVisibility(View.INVISIBLE);
            drawerLoginGoogleButton.setVisibility(View.INVISIBLE);
            drawerLogoutButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skips the policy screen once the agreed flag is stored. The intent starts from the
     * application context, which is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed.
     */
    private void showPrivacyPolicyIfNeeded() {
        if (PreferenceStore.getBoolean(PrivacyPolicyActivity.PRIVACY_POLICY_AGREED_KEY, false)) {
            return;
        }
        Context context = Application.getContext();
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Creates this activity's rewarded-video instance and its listener. onRewardedVideoAdLoaded
     * clears adRequested and shows the ad if a tap was waiting; onRewarded asks the backend for
     * the award and shows it in a dialog.
     */
    private void initRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Cleared first so a later showRewardAd may request a new ad after this one is
                // shown.
                adRequested = false;
                if (showAdWhenLoaded) {
                    rewardedAd.show();
                    // Reset so the next loaded ad does not open on its own.
                    showAdWhenLoaded = false;
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The award request sends no parameters; the dialog shows the server text, or a
                // fixed title when it is empty, and then the account is refreshed.
                final HashMap<String, String> param = new HashMap<>();
                new ApiRequest("/Adv/earn_adv_award").post(param, new DataHandler<TextRemainder>() {
                    @Override
                    public void onData(@NonNull TextRemainder award) {
                        MainDialog dialog = new MainDialog(MainActivity.this);
                        dialog.show();
                        if (!TextUtils.isEmpty(award.text)) {
                            dialog.showHtmlTitle(award.text);
                        } else {
                            dialog.showHtmlTitle("看小視頻獎勵");
                        }
                        AccountManager.getInstance().refreshUserInfo();
                    }
                });
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // A failed load is no longer in flight, and no late load shows the ad unasked.
                adRequested = false;
                showAdWhenLoaded = false;
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
    }

    /**
     * Marks a load in flight and asks the ad SDK for an ad with the given unit code. adRequested
     * is not checked here, so each AdvViewHolder bind starts a load.
     */
    public void loadRewardAd(String code) {
        adRequested = true;
        rewardedAd.loadAd(code,
                AdRequestFactory.createAdRequest());
    }

    /**
     * Shows the ad at once if loaded. Otherwise it toasts a wait message, sets showAdWhenLoaded so
     * the load callback shows the ad, and starts a load only if none is in flight; a tap while the
     * bind-time load is pending just sets the flag.
     */
    public void showRewardAd(String code) {
        if (!rewardedAd.isLoaded()) {
            UrlRouter.toast(this, "我們正在很努力的為您獲取廣告!");
            showAdWhenLoaded = true;
            if (!adRequested) {
                loadRewardAd(code);
            }
            return;
        }
        rewardedAd.show();
    }
}
