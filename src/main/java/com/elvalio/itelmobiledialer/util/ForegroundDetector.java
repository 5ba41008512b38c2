/*
 * Watches the process lifecycle. On stop it sends the dialer GUI action with a
 * PAUSE_REGISTER_UNREGISTER_DIALER extra through LocalBroadcastManager. On start it schedules a
 * DetectorResumeTask one second later. MyApplication registers it with ProcessLifecycleOwner.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ForegroundDetector implements LifecycleObserver {

    public static final String TAG = ForegroundDetector.class.getName();

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        Log.d(TAG, "onEnterBackground");
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("PAUSE_REGISTER_UNREGISTER_DIALER", "PAUSE_REGISTER_UNREGISTER_DIALER");
        LocalBroadcastManager.getInstance(AppSingletons.getInstance().getContext()).sendBroadcast(intent);

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        Log.d(TAG, "onEnterForeground");
        // new Handler() binds to the calling thread's looper. ProcessLifecycleOwner delivers
        // events on the main thread, so the task runs there after 1000 ms.
        new Handler().postDelayed(new DetectorResumeTask(this), 1000);

    }
}
