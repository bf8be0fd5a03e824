/*
 * Runs ApiRequest calls against the test base's local server and checks what reaches the handlers.
 * It covers typed data parsed into nested models and the callback order of success then end. It
 * also covers the common params the server receives, an expired login passing through the error
 * interceptor before failed and end, and a refused connection reaching failed with a cause.
 * Answers arrive through callbacks, so each test collects results in atomic holders or lists and
 * blocks in waitUntil until its last expected callback has fired, then asserts.
 */
package platform.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.annotation.NonNull;

import com.app.common.core.api.ApiRequest;
import com.sysator.android.AppTestBase;
import com.sysator.android.common.model.LoginResult2;
import com.sysator.android.main.model.HomeTemplates;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import platform.device.util.DeviceIdUtil;
import platform.http.handler.DataHandler;
import platform.http.handler.ResultHandler;
import platform.http.response.BaseResponse;
import platform.http.response.ErrorResponse;

public class HttpClientTest extends AppTestBase {

    @Test
    public void typedDataArrivesParsed() {
        // Final holders that the anonymous handlers can fill and the test reads after waitUntil.
        AtomicReference<LoginResult2> login = new AtomicReference<>();
        AtomicReference<HomeTemplates> home = new AtomicReference<>();
        new ApiRequest("/User/info").post(null, new DataHandler<LoginResult2>() {
            @Override
            public void onData(@NonNull LoginResult2 data) {
                login.set(data);
                Map<String, String> params = new HashMap<>();
                // The second request needs the token from the first answer, so it is only posted
                // from inside this onData.
                params.put("token", data.token);
                new ApiRequest("/Essence/list").post(params, new DataHandler<HomeTemplates>() {
                    @Override
                    public void onData(@NonNull HomeTemplates data) {
                        home.set(data);
                    }
                });
            }
        });
        // Waiting on home alone is enough: login was set before the second request was even sent.
        waitUntil(() -> home.get() != null);

        // The server's name is built from the returned id, so this shows both levels of the model
        // were filled from the same answer.
        assertEquals("Guest " + login.get().userId, login.get().userInfo.userName);
        assertEquals(login.get().userId, login.get().userInfo.userId);
        assertEquals("novels", home.get().templateList.get(0).template);
        assertEquals("tantan://detail?novel_id=101", home.get().templateList.get(0).novelsList.get(0).schema);
    }

    @Test
    public void untypedCallGetsSuccessThenEndAndCarriesCommonParams() {
        List<String> calls = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        // A JSON text as a param value; the assertion below needs it to reach the server
        // unchanged, not re-escaped.
        params.put("BOOK_OPTION", "{\"option\":2}");
        new ApiRequest("/1.gif").get(params, new ResultHandler() {
            @Override
            public void success() {
                calls.add("success");
            }

            @Override
            public void end() {
                calls.add("end");
            }
        });
        // Waits for end, then requires exactly success followed by end, with no repeats and no
        // failure.
        waitUntil(() -> calls.contains("end"));

        assertEquals(Arrays.asList("success", "end"), calls);
        // Params of the last /1.gif request the server received, the caller's and the client's
        // added ones together.
        Map<String, String> sent = server.lastStatistic();
        assertEquals("{\"option\":2}", sent.get("BOOK_OPTION"));
        assertEquals(DeviceIdUtil.getCuid(RuntimeEnvironment.getApplication()), sent.get("cuid"));
        assertFalse(sent.get("channel").isEmpty());
        // The token key is sent even with no value. A missing key would give null here, not "".
        assertEquals("", sent.get("token"));
    }

    @Test
    public void expiredLoginGoesToInterceptorThenFailedThenEnd() {
        List<String> calls = new ArrayList<>();
        // Records code and URL, so the assertion below checks what the interceptor saw and that it
        // ran first.
        HttpClient.setErrorInterceptor((code, message, url) -> calls.add("intercepted " + code + " " + url));
        Map<String, String> params = new HashMap<>();
        // A token the server does not know; the expected calls show the answer carries code 20003
        // and message "login expired".
        params.put("token", "no-longer-valid");
        new ApiRequest("/Book/detail").post(params, new ResultHandler() {
            @Override
            public void success() {
                calls.add("success");
            }

            @Override
            protected void failed(BaseResponse response) {
                calls.add("failed " + ((ErrorResponse) response).message);
            }

            @Override
            public void end() {
                calls.add("end");
            }
        });
        waitUntil(() -> calls.contains("end"));

        // The interceptor gets the absolute URL, built from the relative path and the local
        // server's port.
        String url = "http://127.0.0.1:" + server.getPort() + "/Book/detail";
        // Order matters: interceptor, then failed with the server's message in an ErrorResponse,
        // then end, and success never.
        assertEquals(Arrays.asList("intercepted 20003 " + url, "failed login expired", "end"), calls);
    }

    @Test
    public void networkErrorReachesFailedWithCause() throws Exception {
        int closedPort;
        // Takes a free port and closes it at once, so nothing should be listening when the request
        // connects there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AtomicReference<ErrorResponse> error = new AtomicReference<>();
        // An absolute URL sends the request to the closed port instead of the test server.
        new ApiRequest("http://127.0.0.1:" + closedPort + "/User/info").post(null, new DataHandler<LoginResult2>() {
            @Override
            public void onData(@NonNull LoginResult2 data) {
            }

            @Override
            protected void failed(BaseResponse response) {
                error.set((ErrorResponse) response);
            }
        });
        waitUntil(() -> error.get() != null);

        // A transport failure fills cause, while the server-side error above is recognised by its
        // message.
        assertNotNull(error.get().cause);
    }
}
