package android.support.v4.hardware.display;

import android.content.Context;
import android.view.Display;

/**
 * Stand-in for the old support library's DisplayManagerCompat, which is not served here: the calls
 * ACRA 4.9.2 makes, handed on to androidx.
 */
public class DisplayManagerCompat {

    private final androidx.core.hardware.display.DisplayManagerCompat manager;

    private DisplayManagerCompat(Context context) {
        manager = androidx.core.hardware.display.DisplayManagerCompat.getInstance(context);
    }

    public static DisplayManagerCompat getInstance(Context context) {
        return new DisplayManagerCompat(context);
    }

    public Display[] getDisplays() {
        return manager.getDisplays();
    }
}
