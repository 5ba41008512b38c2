/*
 * Tests the recharge report screen by opening it through the root activity's recharge entry and
 * driving the main looper until the report request finishes. The shared stub server supplies the
 * account and the credits for the listing test. A loopback HttpServer replaces the billing URL so
 * a test can script dropped or unparsable replies. A load counts as finished once the latest
 * dialog has been dismissed, so each open first clears the recorded dialogs. A latch can hold a
 * dropped connection open until after the user has left the screen.
 */
package com.elvalio.itelmobiledialer.recharge.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.HttpClientTestRunner;
import com.elvalio.itelmobiledialer.SignedUpApplication;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(HttpClientTestRunner.class)
@Config(application = SignedUpApplication.class)
public class RechargeReportFragmentTest {

    private StubServer server;
    private String user;

    @Before
    public void setUp() throws Exception {
        // The shared stub server is reset so credits added by one test do not show up in another.
        server = StubServer.shared();
        server.reset();
        user = server.data.accounts.get(0).username;
    }

    /** Opens the screen from RootActivity's entry, as a user does. */
    private RechargeReportFragment open() {
        // Without this reset, loaded() could see a progress dialog already dismissed by an earlier
        // open and report a load that has not run.
        ShadowDialog.reset();
        RootActivity activity = Robolectric.setupActivity(RootActivity.class);
        LinearLayout entries = activity.findViewById(R.id.entries);
        // There is no break, so every button whose text matches the recharge entry is clicked.
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            if (entry.getText().toString().equals(activity.getString(R.string.entry_recharge))) {
                entry.performClick();
            }
        }
        // Running the queued work commits the fragment transaction, so findFragmentById returns
        // the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (RechargeReportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void await(BooleanSupplier done) {
        // The wait is capped at 15 seconds. Each pass runs the callbacks posted to the main
        // thread, then sleeps 20 ms so background request threads can progress. The final assert
        // fails the test if the deadline passes first.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean loaded() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The progress dialog is dismissed when the request ends, whether it succeeded or failed.
        return dialog != null && shadowOf(dialog).hasBeenDismissed();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCreditedRechargesNewestFirstAndEmptyViewWithoutAny() {
        RechargeReportFragment empty = open();
        // With no credits, the empty view becomes visible and the adapter holds no rows.
        await(() -> empty.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(0, empty.listView.getAdapter().getCount());

        // Credits of 5 and then 12.5 are added. Newest first puts "Card top-up" at row 0 and
        // "Voucher" at row 1.
        server.credit(user, 5, "Voucher");
        server.credit(user, 12.5, "Card top-up");
        RechargeReportFragment fragment = open();
        ListView list = fragment.listView;
        // The test waits for both rows and the dismissed dialog, so the progress dialog checked
        // next belongs to this load.
        await(() -> list.getAdapter().getCount() == 2 && loaded());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please Wait...", shadowOf(progress).getMessage().toString());
        assertEquals(View.GONE, fragment.emptyView.getVisibility());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Card top-up", text(newest, R.id.description));
        assertEquals("$12.5", text(newest, R.id.amount));
        assertEquals("Manual", text(newest, R.id.rechargeBy));
        // The credits are made during the test, so the row date is today's date in the same
        // pattern.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(newest, R.id.date));
        assertEquals("Voucher", text(list.getAdapter().getView(1, null, list), R.id.description));
    }

    /** The server drops a connection only once this is counted down. */
    private CountDownLatch dropAllowed = new CountDownLatch(0);

    /** A server that answers the nonce request with {@code first} and the records request with {@code second}; null drops the connection. */
    private HttpServer serve(String first, String second) throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        local.createContext("/", exchange -> {
            // A query ending in an empty nonce parameter marks the nonce request. Every other
            // request gets the second reply.
            String reply = exchange.getRequestURI().getRawQuery().endsWith("&nonce=") ? first : second;
            if (reply != null) {
                exchange.sendResponseHeaders(200, reply.length());
                exchange.getResponseBody().write(reply.getBytes());
            } else {
                // When no reply is given, the exchange waits for the latch and then closes without
                // sending headers, so the client sees a dropped connection.
                try { dropAllowed.await(); } catch (InterruptedException ignored) { }
            }
            exchange.close();
        });
        local.start();
        // Toasts are cleared so later checks see only toasts from this load.
        ShadowToast.reset();
        SIPProvider.getInstance().billingUrl = "http://localhost:" + local.getAddress().getPort() + "/";
        return local;
    }

    private RechargeReportFragment openAgainst(String first, String second) throws Exception {
        HttpServer local = serve(first, second);
        try {
            RechargeReportFragment fragment = open();
            // The extra idle after the dialog is dismissed runs the list and toast updates posted
            // with it. The finally block stops the server even when the wait fails.
            await(RechargeReportFragmentTest::loaded);
            shadowOf(Looper.getMainLooper()).idle();
            return fragment;
        } finally {
            local.stop(0);
        }
    }

    @Test
    public void failedRequestsToastAndUnparsableReplyShowsNothing() throws Exception {
        String nonce = "{\"statusCode\":\"110\",\"nonce\":\"n1\"}";
        // Here the nonce request is dropped. In the next case the nonce succeeds and the records
        // request is dropped. Both must end in the timeout toast.
        openAgainst(null, null);
        await(() -> "Timeout.Please try again later".equals(ShadowToast.getTextOfLatestToast()));

        openAgainst(nonce, null);
        await(() -> "Timeout.Please try again later".equals(ShadowToast.getTextOfLatestToast()));

        // A reply that is not JSON gives no toast and no rows, and the empty view stays hidden.
        RechargeReportFragment fragment = openAgainst(nonce, "Internal error");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, fragment.listView.getAdapter().getCount());
        assertEquals(View.GONE, fragment.emptyView.getVisibility());
    }

    @Test
    public void noToastOnceTheUserLeftBeforeTheRequestFailed() throws Exception {
        // A count of 1 keeps the records connection hanging until the back press has removed the
        // screen.
        dropAllowed = new CountDownLatch(1);
        HttpServer local = serve("{\"statusCode\":\"110\",\"nonce\":\"n1\"}", null);
        open().getActivity().onBackPressed();
        // The drop is released only after leaving, so the failure arrives while the fragment is
        // gone and must not toast.
        dropAllowed.countDown();
        await(RechargeReportFragmentTest::loaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        local.stop(0);
    }
}
