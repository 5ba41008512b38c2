package com.elvalio.itelmobiledialer.util;

import android.os.Build;

/**
 * Questions about the device the app runs on.
 */
public class DeviceUtils {

    /** Whether a DatePicker takes a maximum date (setMaxDate, API 11 and later). */
    public static boolean isMaxDateSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
