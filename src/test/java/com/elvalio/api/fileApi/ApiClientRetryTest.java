/*
 * Checks how a call-history fetch ends when the server keeps rejecting the client's credentials,
 * and how a nonce reply with its pairs on separate lines is parsed. The retry test wraps the
 * shared stub server's call-history handler so it can count GETs, configures ApiClient with a
 * wrong password, starts the fetch, then pumps the main looper until the callback writes an
 * outcome; restore runs after every test to put back the usual endpoints and client setup, since
 * both are shared across tests.
 */
package com.elvalio.api.fileApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvalio.api.fileApi.callback.StringCallback;
import com.elvalio.itelmobiledialer.SignedUpApplication;
import com.elvalio.itelmobiledialer.util.AccountCredentials;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import app.api.ApiInitializer;
import app.api.CallHistoryRequester;
import stubserver.CallHistoryEndpoints;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedUpApplication.class)
public class ApiClientRetryTest {

    @After
    public void restore() throws Exception {
        CallHistoryEndpoints.register(StubServer.shared());
        ApiInitializer.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aRejectedHashIsRetriedWithNewNoncesFiveTimesThenFails() throws Exception {
        StubServer server = StubServer.shared();
        AtomicInteger historyRequests = new AtomicInteger();
        // The wrapper counts only GETs and hands every request to the usual answer, so the replies
        // themselves are unchanged.
        server.handle(CallHistoryEndpoints.PATH, request -> {
            if ("GET".equals(request.method)) {
                historyRequests.incrementAndGet();
            }
            return CallHistoryEndpoints.answer(server, request);
        });
        ApiClient.configure(ApiConfig.builder().setUrl(server.baseUrl())
                .setUserName(AccountCredentials.getUsername()).setPassword("not-the-password").build());
        // A one-element array lets the anonymous callback store the outcome; null means no
        // callback yet, and a success is prefixed so it cannot match the expected error.
        String[] failure = new String[1];
        CallHistoryRequester.fetchCallHistory(0, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                failure[0] = "success: " + response;
            }

            @Override
            public void onFailure(String error) {
                failure[0] = error;
            }
        });
        // Up to 800 rounds of 25 ms, about 20 s: idle runs the work posted to the main looper, and
        // the sleep gives background requests time to finish.
        for (int i = 0; i < 800 && failure[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("Nonce cannot be parsed for some reason", failure[0]);
        // The fetch is expected to stop after exactly five history GETs in total.
        assertEquals(5, historyRequests.get());
    }

    @Test
    public void aNonceReplyWithPairsOnSeparateLinesGivesTheNonce() {
        String[] nonce = new String[1];
        NonceFetcher.parseNonce("status=110\nnonce=abc", value -> nonce[0] = value);
        assertEquals("abc", nonce[0]);
    }
}
