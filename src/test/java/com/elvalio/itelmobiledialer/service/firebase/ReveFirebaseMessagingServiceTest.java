/*
 * Feeds data-only RemoteMessages to the messaging service and checks which services it starts,
 * through Robolectric's queue of started services. It also checks that a new token is written to
 * the same preferences key the registration service uses. getNextStartedService removes each
 * intent it returns and gives null when none is left.
 */
package com.elvalio.itelmobiledialer.service.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReveFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static RemoteMessage push(Map<String, String> data) {
        // Only the data map matters to these tests; the sender id is a fixed value.
        return new RemoteMessage("sender-1", data);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void typeZeroPushWakesDialerServiceAtMostOnceASecond() {
        ReveFirebaseMessagingService service = Robolectric.setupService(ReveFirebaseMessagingService.class);
        // A push of type "0" must start DialerService with the got_push extra.
        service.onMessageReceived(push(Collections.singletonMap("type", "0")));
        Intent started = nextStarted();
        assertEquals(DialerService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("got_push"));

        // A second push sent straight after, of type "1", must start nothing, since it falls
        // inside the one-second window.
        service.onMessageReceived(push(Collections.singletonMap("type", "1")));
        assertNull(nextStarted());
    }

    @Test
    public void otherTypeNoTypeOrNoDataStartNothing() {
        // Three pushes go to separate service instances: one of type "2", one with data but no
        // type, and one with empty data. None of them may start a service.
        Robolectric.setupService(ReveFirebaseMessagingService.class)
                .onMessageReceived(push(Collections.singletonMap("type", "2")));
        Robolectric.setupService(ReveFirebaseMessagingService.class)
                .onMessageReceived(push(Collections.singletonMap("number", "8801711000002")));
        Robolectric.setupService(ReveFirebaseMessagingService.class)
                .onMessageReceived(push(Collections.emptyMap()));
        assertNull(nextStarted());
    }

    @Test
    public void newTokenIsStored() {
        // The token must be readable from the preferences right after the call.
        Robolectric.setupService(ReveFirebaseMessagingService.class).onNewToken("token-2");
        assertEquals("token-2", app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE)
                .getString("gcm_registration_id", null));
    }
}
