/*
 * Application entry point that sets up the app's singletons and services in a fixed order when the
 * process starts. It then registers ForegroundDetector on the process lifecycle, so background and
 * foreground transitions become broadcasts. The ReportsCrashes annotation configures crash
 * reporting to ask the user in a dialog before sending.
 */
package com.elvalio.itelmobiledialer.util;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import app.api.ApiInitializer;

import com.dialer_lite.ringbery.R;
import com.elvalio.api.fileApi.FileApiManager;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
            mailTo = "crash-reports@dialer.example",
            mode = ReportingInteractionMode.DIALOG,
            resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
            resDialogIcon = android.R.drawable.ic_dialog_info,
            resDialogOkToast = R.string.crash_dialog_ok_toast,
            resDialogText = R.string.crash_dialog_text,
            resDialogTitle = R.string.crash_dialog_title,
            resNotifIcon = android.R.drawable.stat_notify_error,
            resNotifText = R.string.crash_notif_text,
            resNotifTickerText = R.string.crash_notif_ticker_text,
            resNotifTitle = R.string.crash_notif_title,
            resToastText = R.string.crash_toast_text
    )
public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // AppSingletons is set up first, before any other initializer runs. ForegroundDetector
        // later takes its context from it to send broadcasts.
        AppSingletons.getInstance().init(this);
        ProviderConfigInitializer.init(this);
        AccountCredentials.init(this);
        NetworkStateNotifier.init(this);
        FileApiManager.init(this);
        ApiInitializer.init(this);
        // ACRA.init comes after the other initializers, so a crash thrown inside one of them
        // happens before ACRA is set up.
        ACRA.init(this);

        /*Pause Register and Unregistration functionality while leaving app*/
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ForegroundDetector());
    }
}
