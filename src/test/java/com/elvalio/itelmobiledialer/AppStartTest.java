/*
 * Checks the app's start under Robolectric, the broadcasts it sends going to background and back,
 * and its relay of connectivity changes. listen registers a LocalBroadcastManager receiver that
 * appends each matching intent to received, which the tests then inspect; the lifecycle test
 * clears the list between its pause and resume halves, so each check looks at the first broadcast
 * of that half.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.AppSingletons;
import com.elvalio.itelmobiledialer.util.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Filled by the receivers from listen in arrival order; JUnit builds a new instance per test,
     * so it starts empty.
     */
    private final List<Intent> received = new ArrayList<>();

    private void listen(String action) {
        // Registered on the application's LocalBroadcastManager and never unregistered.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
    }

    @Test
    public void appStartsAndRootShowsItsEntries() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(AppSingletons.getInstance().getContext());
        // setupActivity creates, starts, resumes and makes the activity visible.
        RootActivity activity = Robolectric.setupActivity(RootActivity.class);
        LinearLayout entries = activity.findViewById(R.id.entries);
        assertEquals(View.VISIBLE, entries.getVisibility());
        // The root screen is expected to hold six entries.
        assertEquals(6, entries.getChildCount());
    }

    @Test
    public void goingToBackgroundSendsPauseAndComingBackResumes() {
        listen("com.elvalio.itelmobiledialer.dialerguiintent");
        // Android creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        controller.pause().stop();
        // ProcessLifecycleOwner reports the app's stop only after a delay posted to the main
        // looper, so the clock is advanced 2 s before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // CREATED is the process lifecycle's state once no activity is started.
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        assertFalse(received.isEmpty());
        assertTrue(received.get(0).hasExtra("PAUSE_REGISTER_UNREGISTER_DIALER"));

        received.clear();
        controller.start().resume();
        // Idling 2 s again lets any posted lifecycle work and broadcasts run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(received.isEmpty());
        assertTrue(received.get(0).hasExtra("RESUME_REGISTER_UNREGISTER_DIALER"));
    }

    @Test
    public void connectivityBroadcastReachesNetworkStateNotifier() {
        listen("TYPE_NETWORK_STATE_CHANGED");
        // A global connectivity broadcast; the test expects it to come back as a local
        // TYPE_NETWORK_STATE_CHANGED broadcast once the looper idles.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(received.isEmpty());
    }
}
