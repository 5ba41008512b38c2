package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked file's Uri into a path on the file system.
 */
public class FilePathResolver {

    /** The path of a file: or content: Uri (content through its _data column), else null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Comparing against the literal keeps this false, not a throw, when the Uri has no scheme.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // try-with-resources closes the cursor on every path, the early return included.
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                // A null cursor or a query with no row falls through to null.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                // the provider has no _data column
            }
        }
        return null;
    }
}
