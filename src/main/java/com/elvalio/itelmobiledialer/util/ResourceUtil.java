package com.elvalio.itelmobiledialer.util;

/**
 * Reads the app's resources without a context of the caller's.
 */
public class ResourceUtil {

    /**
     * AppSingletons must already hold a context when this runs. An id that names no string
     * resource makes getString throw.
     */
    public static String getString(int resId) {
        return AppSingletons.getInstance().getContext().getString(resId);
    }
}
