/*
 * Static helpers used across screens: a network check and its error dialog, phone-number and dp
 * conversion, a camera target file, a file copy, and the balance line built from SIPProvider's
 * shared static fields. createImageFile gets its context through AppSingletons, so
 * AppSingletons.init must have run first.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers the screens share: network state, sizes, files and the balance text.
 */
public class AppUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNetworkError(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.no_internet_connection)
                .setPositiveButton(R.string.ok_button, null)
                .show();
    }

    /** The digits of a picked number, whether it comes as plain text or as a "tel:" URI. */
    public static String toPhoneNumber(Context context, String number) {
        // Decoding first turns percent escapes into characters, then every non-digit is dropped,
        // including the "tel:" prefix and any '+': "tel:%2B1-555" gives "1555".
        return Uri.decode(number).replaceAll("[^0-9]", "");
    }

    public static int dpToPx(float dp, Context context) {
        // applyDimension scales by screen density and Math.round rounds half up: 3dp at density
        // 1.5 is 4.5, which gives 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** A new, empty JPEG file in the app's pictures folder, for the camera to write into. */
    public static File createImageFile() throws IOException {
        Context context = AppSingletons.getInstance().getContext();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile puts random digits between the prefix and the suffix, so two calls in the
        // same second still create distinct files.
        return File.createTempFile("JPEG_" + stamp + "_", ".jpg",
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    public static void copyFile(File source, File destination) throws IOException {
        // Both streams close even when a read or write throws, and an existing destination is
        // overwritten.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes read in this round are written, since the last chunk is usually
                // shorter than 8192.
                out.write(buffer, 0, read);
            }
        }
    }

    public static String getBalanceText() {
        String currency = SIPProvider.currency == null ? "USD" : SIPProvider.currency;
        // Locale.US keeps a dot as the decimal separator: a balance of 3.5 with no currency set
        // gives "3.50 USD".
        return String.format(Locale.US, "%.2f %s", SIPProvider.balance, currency);
    }
}
