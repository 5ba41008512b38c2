/*
 * Tests DidApiClient's requests to didApi.jsp against the shared StubServer, which is reset before
 * each test so its accounts and numbers start the same. It covers a refused nonce and the retry
 * with a new one, the parsing of the number list into maps of strings, status changes, and the
 * results on error.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvalio.itelmobiledialer.SignedUpApplication;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.elvalio.itelmobiledialer.HttpClientTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

import stubserver.StubServer;

@RunWith(HttpClientTestRunner.class)
@Config(application = SignedUpApplication.class)
public class DidApiClientTest {

    private StubServer server;
    private StubServer.Account account;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        server.reset();
        account = server.data.accounts.get(0);
        // The didApi.jsp URL on SIPProvider's billing URL, ending in '?' like the malformed-reply
        // URL below.
        url = SIPProvider.getInstance().billingUrl + "api/didApi.jsp?";
    }

    private DidApiClient client(String password) {
        return new DidApiClient(RuntimeEnvironment.getApplication(), account.username, password);
    }

    /** A stale nonce or a wrong hash is answered 106; the retry with a fresh nonce succeeds. */
    @Test
    public void staleNonceIsRefusedAndTheRetryWithAFreshNonceSucceeds() {
        DidApiClient client = client(account.password);
        client.refreshNonce(url);
        server.issueNonce(account.username); // the client's nonce is now stale
        // Two numbers come back although the first try used the stale nonce, so the retry took
        // place.
        ArrayList<HashMap<String, String>> numbers = client.getDidList(url);
        assertEquals(2, numbers.size());
        HashMap<String, String> first = numbers.get(0);
        assertEquals("442071230001", first.get("did"));
        assertEquals("501", first.get("did_id"));
        assertEquals("12", first.get("did_owner"));
        assertEquals("8801711000009", first.get("forwarded_number"));
        assertEquals("true", first.get("accept_call_status"));
        assertEquals("15-01-2027 10:30:00", first.get("exp_date"));
        // The second number has no forwarding: an empty string rather than a missing key, and
        // accept_call_status false.
        assertEquals("", numbers.get(1).get("forwarded_number"));
        assertEquals("false", numbers.get(1).get("accept_call_status"));

        // Makes the client's nonce stale again so the status change also goes through the retry.
        server.issueNonce(account.username);
        // 0 reports success; isDidActive then reads status "0" back as false.
        assertEquals(0, client.setDidStatus(url, "501", "0"));
        assertFalse(client.isDidActive(url, "501"));

        // a wrong hash: each try, the retry's too, is answered 106
        assertNull(client("wrong").getDidList(url));
        assertEquals(-1, client("wrong").setDidStatus(url, "501", "1"));
        // The refused change left number 501 as the good client set it: inactive.
        assertFalse(client.isDidActive(url, "501"));
    }

    /** The error paths: a malformed reply gives no list, an empty list no numbers, an error -1. */
    @Test
    public void malformedReplyAndEmptyListGiveNoNumbers() throws Exception {
        server.handle("/malformed.jsp", request -> "status=0\ndid=1;did_id");
        DidApiClient client = client(account.password);
        assertNull(client.getDidList(server.baseUrl() + "malformed.jsp?"));

        account.numbers.clear();
        client.refreshNonce(url);
        assertTrue(client.getDidList(url).isEmpty());
        // A one-element array lets the lambda hand its result out; join makes the write visible
        // before the assert reads it.
        int[] code = {0};
        Thread worker = new Thread(() -> code[0] = client.setDidStatus(url, "999", "1")); // as tasks call it
        worker.start();
        worker.join();
        // Number 999 is not one of the account's numbers (it now has none), and the call gives -1.
        assertEquals(-1, code[0]);
    }
}
