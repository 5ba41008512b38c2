package com.elvalio.itelmobiledialer;

import android.content.Context;

import com.elvalio.itelmobiledialer.util.MyApplication;

import stubserver.StubServer;

/**
 * The app as it starts after sign-up, against the stand-in billing server: the server runs and the
 * billing-URL setting points at it, and the first account of its data file is stored in
 * SharedPreferences "MobileDialer", before MyApplication's own start.
 * Use with @Config(application = SignedUpApplication.class).
 */
public class SignedUpApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            StubServer server = StubServer.shared();
            StubServer.Account account = server.data.accounts.get(0);
            getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                    .putString("username", account.username)
                    .putString("password", account.password)
                    .commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
