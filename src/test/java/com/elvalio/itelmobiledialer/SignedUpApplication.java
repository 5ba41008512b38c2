package com.elvalio.itelmobiledialer;

import android.content.Context;
import android.os.AsyncTask;

import com.elvalio.itelmobiledialer.util.MyApplication;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/**
 * The app as it starts after sign-up, against the stand-in billing server: the server runs and the
 * billing-URL setting points at it, and the first account of its data file is stored in
 * SharedPreferences "MobileDialer", before MyApplication's own start.
 * Use with @Config(application = SignedUpApplication.class).
 */
public class SignedUpApplication extends MyApplication implements TestLifecycleApplication {

    /**
     * Writes the account before super.onCreate() so MyApplication starts already signed in.
     */
    @Override
    public void onCreate() {
        try {
            StubServer server = StubServer.shared();
            // The data file must hold at least one account; if it is empty, get(0) throws, and
            // that becomes the IllegalStateException below.
            StubServer.Account account = server.data.accounts.get(0);
            // commit() writes synchronously, so the values are stored before MyApplication reads
            // them.
            getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                    .putString("username", account.username)
                    .putString("password", account.password)
                    .commit();
        } catch (Exception e) {
            // If the server cannot start, the application is not created, rather than running
            // signed out.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * Lets the test's requests still running in the background end before Robolectric clears the
     * main looper, so that no result (and no retry it would start) reaches the next test's screens.
     */
    @Override
    public void afterTest(Method method) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        // Counts consecutive checks that found no active task; 5 checks 20 ms apart means about
        // 100 ms quiet. The wait gives up after 10 s, and an interrupt ends it at once.
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
