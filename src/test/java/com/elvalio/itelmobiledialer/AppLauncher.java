package com.elvalio.itelmobiledialer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as Android would from the launcher: the application
 * (signed up, against the stand-in billing server in stubs/server), its providers, then
 * RootActivity; under HttpClientTestRunner, so that its screens reach the server. Prints the texts
 * on screen and saves target/screenshot.png.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(HttpClientTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SignedUpApplication.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Creates the process lifecycle owner the way the manifest's provider does on a device;
        // this has to happen before the activity is built.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Uses the home-screen launch intent, so RootActivity gets the same action and category it
        // would get from the launcher.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        RootActivity activity = Robolectric.buildActivity(RootActivity.class, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Billing server: " + System.getProperty("billing.url"));
        System.out.println("Title: " + activity.getTitle());
        printTexts(root);
        // Measures and lays out at exactly 480 x 800 so the views fill the bitmap below; the two
        // sizes must stay equal.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ is the one where mvn runs.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Prints depth-first the text of every TextView on screen; isShown() skips views hidden
     * themselves or through a parent.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
