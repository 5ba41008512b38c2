package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Images of the device's own user.
 */
public class ImageUtil {

    /** The photo of the device owner's own contact card ("Me"), or null when there is none. */
    public static Uri getOwnProfileImageUri(Context context) {
        // try-with-resources closes the cursor and also allows it to be null.
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                new String[]{ContactsContract.Profile.PHOTO_URI}, null, null, null)) {
            // A profile without a photo has a null PHOTO_URI, which reads as no image.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return Uri.parse(cursor.getString(0));
            }
        } catch (Exception e) {
            // no readable profile contact (or no permission to read it)
        }
        return null;
    }
}
