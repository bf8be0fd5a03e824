/*
 * Shows the privacy policy text and lets the user accept or decline it. The last occurrence of the
 * title inside the text becomes a tappable span that opens the full policy as a web page through
 * UrlRouter. Confirm stores a true flag in PreferenceStore and closes the screen. Cancel finishes
 * the screen, asks ActivityManager to kill this package's background processes and then calls
 * System.exit. The flag key is a public constant, so other code can read the same preference by
 * name.
 */
package com.sysator.android.privacypolicy;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.app.common.core.util.UrlRouter;
import com.sysator.android.R;
import com.sysator.android.common.BaseActivity;
import com.sysator.android.common.PreferenceStore;

public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only the confirm button writes this key, and it always writes true; declining never stores a
     * false value.
     */
    public static final String PRIVACY_POLICY_AGREED_KEY = "privacy_policy_agreed";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_activity);
        // The view with id user_gift_title serves as the heading here and receives the policy
        // title below.
        TextView titleTextView = findViewById(R.id.user_gift_title);

        // The title string must appear somewhere in this text: if it does not, lastIndexOf yields
        // -1 and setSpan rejects the negative range.
        String policyContent =
                "1. \u6211\u5011\u6703\u9075\u5faa\u96b1\u79c1\u653f\u7b56\u6536\u96c6\u3001\u4f7f\u7528\u4fe1\u606f\uff0c\u4f46\u4e0d\u6703\u50c5\u56e0\u540c\u610f\u672c\u96b1\u79c1\u653f\u7b56\u800c\u91c7\u7528 \u5f37\u5236\u6346\u7d81\u7684\u65b9\u5f0f\u6536\u96c6\u4fe1\u606f\uff1b\n" +
                "2. \u5728\u50c5\u6d4f\u89bd\u6642\uff0c\u7232\u4fdd\u969c\u670d\u52d9\u6240\u5fc5\u9700\uff0c\u6211\u5011\u6703\u6536\u96c6\u8a2d\u5099\u4fe1\u606f\u8207\u65e5\u5fd7\u4fe1\u606f\u7528\u4e8e\u512a\u5316\u5167\u5bb9\u63a8\u9001\uff1b\u7576\u59b3\u6ce8\u518a\u6216\u767b\u9304\u8cec\u865f\u6642\uff0c\u7232\u4fdd\u8b49\u670d\u52d9\u8cea\u91cf\uff0c\u6211\u5011\u6703\u6536\u96c6\u7b2c\u4e09\u65b9\u767b\u9304\u4fe1\u606f\uff0c\u4e26\u56b4\u683c\u4fdd\u8b49\u6578\u64da\u5b89\u5168\uff1b\n" +
                "3. \u651d\u50cf\u982d\u3001\u76f8\u518a\u6b0a\u9650\u5747\u4e0d\u6703\u9ed8\u8a8d\u958b\u5553\uff0c\u53ea\u6709\u7d93\u904e\u660e\u793a\u6388\u6b0a\u624d\u6703\u5728\u7232\u5be6\u73fe\u529f\u80fd\u6216\u670d\u52d9\u6642\u4f7f\u7528\uff0c\u4e0d\u6703\u5728\u529f\u80fd\u6216\u670d\u52d9\u4e0d\u9700\u8981\u6642\u800c\u901a\u904e\u60a8\u6388\u6b0a\u7684\u6b0a\u9650\u6536\u96c6\u4fe1\u606f\u3002\n" +
                "\n" +
                "\u59b3\u53ef\u4ee5\u67e5\u770b\u5b8c\u6574\u7248\u7684 \u96b1\u79c1\u653f\u7b56\n" +
                "\n" +
                "\u5982\u679c\u60a8\u540c\u610f\u672c\u653f\u7b56\uff0c\u8acb\u9ede\u64ca\u201c\u540c\u610f\u201d\u4e26\u958b\u59cb\u4f7f\u7528\u6b64\u61c9\u7528\u7a0b\u5e8f\u3002";
        // Used both as the heading and as the search key for the link, so it has to match the text
        // inside policyContent character for character.
        final String privacyTitle = "\u96b1\u79c1\u653f\u7b56";

        SpannableString spannedPolicyContent = new SpannableString(policyContent);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the full policy page through UrlRouter's h5 route, with this activity as
                // the context.
                UrlRouter.h5(PrivacyPolicyActivity.this, "https://img.example/privacy-policy.html");
            }
        };
        // the last occurrence of the title is the link to the full policy
        spannedPolicyContent.setSpan(clickableSpan,
                policyContent.lastIndexOf(privacyTitle),
                policyContent.lastIndexOf(privacyTitle) + privacyTitle.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        titleTextView.setText(privacyTitle);
        TextView privacyTipsView = findViewById(R.id.privacy_tips);
        privacyTipsView.setText(spannedPolicyContent);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan, and
        // the link would do nothing.
        privacyTipsView.setMovementMethod(LinkMovementMethod.getInstance());


        // Both buttons share onClick below, which tells them apart by view id.
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                PreferenceStore.putBoolean(PRIVACY_POLICY_AGREED_KEY, true);
                // The agreed flag is written before finish, so it is already stored when the
                // screen closes.
                finish();
                break;
            case R.id.btn_cancel:
                // declining the policy shuts the whole app down
                try {
                    // Order matters: the screen finishes first, then background processes are
                    // killed, then System.exit ends the current process. If an earlier call
                    // throws, for instance a SecurityException from the kill call, exit is skipped
                    // and the exception is only printed.
                    PrivacyPolicyActivity.this.finish();
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    am.killBackgroundProcesses(getPackageName());
                    System.exit(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }
}
