package android.support.v4.content;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the old support library's ContextCompat, which is not served here: the one call
 * ACRA 4.9.2 makes, handed on to androidx.
 */
public class ContextCompat {

    public static File getNoBackupFilesDir(Context context) {
        return androidx.core.content.ContextCompat.getNoBackupFilesDir(context);
    }
}
