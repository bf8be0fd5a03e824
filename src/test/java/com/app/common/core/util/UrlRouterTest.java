/*
 * Robolectric test that routes three app-scheme urls through UrlRouter and checks what each one
 * opens or shows.
 */
package com.app.common.core.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sysator.android.AppTestBase;
import com.sysator.android.common.WebShellActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UrlRouterTest extends AppTestBase {

    @Test
    public void routesWebAndToastAndRefusesUnknown() {
        Application app = RuntimeEnvironment.getApplication();
        UrlRouter.route(app, "tantan://h5?url=https%3A%2F%2Fimg.example%2Fa.html%3Fx%3D1");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebShellActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://img.example/a.html?x=1", web.getStringExtra(WebShellActivity.URL_KEY));
        // The toast text arrives percent-encoded as UTF-8 and must show as the decoded characters.
        UrlRouter.route(app, "tantan://toast?text=%E4%BD%A0%E5%A5%BD");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // The share route is expected to be refused, with the update-the-app message shown as a
        // toast.
        UrlRouter.route(app, "tantan://share?novel_id=101");
        assertEquals("當前版本不支持此功能，請更新版本。", ShadowToast.getTextOfLatestToast());
    }
}
