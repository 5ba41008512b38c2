/*
 * Checks that starting RootActivity starts the FCM registration intent service, and that running
 * it stores a token in the "MobileDialer" preferences under gcm_registration_id. The service runs
 * synchronously through Robolectric's intent-service controller.
 */
package com.elvalio.itelmobiledialer.service.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCMRegistrationIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

    private void run(Intent intent) {
        Robolectric.buildIntentService(FCMRegistrationIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void appStartRegistersAndStoresTheTokenOnce() {
        Robolectric.setupActivity(RootActivity.class);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FCMRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        run(started);
        String token = prefs.getString("gcm_registration_id", "");
        assertFalse(token.isEmpty());
        // A second run with the same intent must leave the stored token unchanged.
        run(started);
        assertEquals(token, prefs.getString("gcm_registration_id", ""));
    }

    @Test
    public void failedFetchKeepsTheStoredToken() {
        prefs.edit().putString("gcm_registration_id", "stored-token").commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network simulates having no connection. The fetch fails and the earlier
        // token must survive.
        shadowOf(cm).setActiveNetworkInfo(null);
        run(new Intent(app, FCMRegistrationIntentService.class));
        assertEquals("stored-token", prefs.getString("gcm_registration_id", ""));
    }
}
