package com.elvalio.itelmobiledialer.util;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Posted by ForegroundDetector when the app returns to the foreground: asks the dialer to resume
 * registration, the counterpart of the pause broadcast.
 */
class DetectorResumeTask implements Runnable {

    /**
     * The detector is not kept; run needs only the application context.
     */
    DetectorResumeTask(ForegroundDetector detector) {
    }

    @Override
    public void run() {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("RESUME_REGISTER_UNREGISTER_DIALER", "RESUME_REGISTER_UNREGISTER_DIALER");
        // This is a local broadcast, so only receivers registered with LocalBroadcastManager in
        // this process get it.
        LocalBroadcastManager.getInstance(AppSingletons.getInstance().getContext()).sendBroadcast(intent);
    }
}
