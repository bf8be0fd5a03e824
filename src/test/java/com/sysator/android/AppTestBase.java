package com.sysator.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.common.core.AppConfig;
import com.sysator.android.common.AccountManager;
import com.sysator.android.common.BillingManager;
import com.sysator.android.common.PreferenceStore;
import com.sysator.android.common.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.greenrobot.event.EventBus;
import platform.http.HttpClient;

/**
 * Points the app at one backend stand-in and, after each test, puts the app's process-wide
 * singletons back as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Started once and kept for the rest of the process, shared by every test class.
     */
    protected static BackendServer server;

    @Before
    public void pointAppAtBackend() throws Exception {
        if (server == null) {
            server = new BackendServer();
            server.start();
        }
        AppConfig.currentScheme = "http://";
        AppConfig.currentApiHost = "127.0.0.1:" + server.getPort();
    }

    @After
    public void resetProcessState() throws Exception {
        // Runs before the resets below, because late answers could otherwise write the account or
        // the preferences after they were reset.
        finishStartedRequests();
        AccountManager accountManager = AccountManager.getInstance();
        setField(AccountManager.class, accountManager, "token", "");
        UserInfo defaults = new UserInfo();
        // Copies every public field from a fresh UserInfo, so the same account object is reset
        // rather than replaced.
        for (Field field : UserInfo.class.getFields()) {
            field.set(accountManager.getAccountInfo(), field.get(defaults));
        }
        // Nulling these static fields makes the next use build fresh instances.
        setField(EventBus.class, null, "defaultInstance", null);
        setField(BillingManager.class, null, "INSTANCE", null);
        setField(PreferenceStore.class, null, "prefs", null);
    }

    /**
     * Lets each request that the test started answer on this test's main looper, along with the
     * requests those answers start, so that none answers in the next test.
     */
    private static void finishStartedRequests() throws Exception {
        Field field = HttpClient.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
        // Quiet on two checks in a row: a worker that has just taken a task off the queue looks idle for a moment.
        boolean[] quietBefore = {false};
        waitUntil(() -> {
            boolean quiet = executor.getActiveCount() == 0 && executor.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            boolean settled = quiet && quietBefore[0];
            quietBefore[0] = quiet;
            return settled;
        });
    }

    /** Runs the main looper's work until the condition holds; fails after about 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is checked only after a check of the condition, so the condition always
        // gets at least one try.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs posted main-thread work first, so answers from requests can land before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void setField(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
