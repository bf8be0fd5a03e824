/*
 * Checks the privacy policy gate: a first start of MainActivity opens PrivacyPolicyActivity, and
 * its tips text links to the policy page. Agreeing keeps the gate away on the next start, while
 * declining calls System.exit with status 0, which a SecurityManager catches.
 */
package com.sysator.android.privacypolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.sysator.android.AppTestBase;
import com.sysator.android.R;
import com.sysator.android.common.WebShellActivity;
import com.sysator.android.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.security.Permission;

public class PrivacyPolicyActivityTest extends AppTestBase {

    @Test
    public void firstStartShowsPolicyAndAgreeingKeepsItAway() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = app.getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        TextView tips = policy.findViewById(R.id.privacy_tips);
        Spanned text = (Spanned) tips.getText();
        assertTrue(text.toString().startsWith("1. 我們會遵循隱私政策"));
        // The first clickable span must cover exactly the policy title text.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("隱私政策", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // The span is clicked directly, since a click on the TextView itself would not reach it.
        link.onClick(tips);
        assertEquals(WebShellActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        policy.findViewById(R.id.btn_confirm).performClick();
        assertTrue(policy.isFinishing());
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second start opens nothing, so the agreement was saved.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void decliningEndsTheApp() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        int[] exitStatus = {-1};
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything so the test can go on and restore the old manager;
        // checkExit records the status and throws, which stops System.exit before the JVM ends.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            policy.findViewById(R.id.btn_cancel).performClick();
        } finally {
            System.setSecurityManager(old);
        }
        // The array started at -1, so 0 here shows exit was called with status 0.
        assertEquals(0, exitStatus[0]);
        assertTrue(policy.isFinishing());
    }
}
