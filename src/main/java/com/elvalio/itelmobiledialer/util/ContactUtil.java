/*
 * Each public lookup goes through one PhoneLookup query that reads a single column of the first
 * matching contact; getContactPhoto chains the id lookup into a photo stream read from the
 * Contacts table.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/**
 * Looks a phone number up in the device's contacts (PhoneLookup); null, or 0 for the id, when the
 * number is not there.
 */
public class ContactUtil {

    private static String lookup(Context context, String number, String column) {
        // A null or empty number returns before any query, so callers get null, or 0 from
        // getContactId.
        if (number == null || number.length() == 0) {
            return null;
        }
        // The number is encoded as one path segment, so characters such as '+' or '/' stay part of
        // it.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // Any exception from the query ends as null, the same result as a number with no
            // match.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static long getContactId(Context context, String number) {
        String id = lookup(context, number, ContactsContract.PhoneLookup._ID);
        // The _ID column comes back as text and is parsed here; 0 marks no contact.
        return id == null ? 0 : Long.parseLong(id);
    }

    public static String getContactName(Context context, String number) {
        return lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    public static String getLookupKey(Context context, String number) {
        return lookup(context, number, ContactsContract.PhoneLookup.LOOKUP_KEY);
    }

    public static Bitmap getContactPhoto(Context context, String number) {
        long contactId = getContactId(context, number);
        if (contactId == 0) {
            return null;
        }
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // A null stream means the contact has no photo and gives null; try-with-resources skips
        // closing a null resource.
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(), contactUri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
