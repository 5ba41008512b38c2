/*
 * Uploads a new profile picture and fetches country lists over HTTP, and reads, scales and rotates
 * local profile images. An upload is shrunk to about 200 pixels into a temp JPEG, and the source
 * file is deleted. A background task then hashes the temp file, asks the server for a nonce, posts
 * the image or only its hash, and on code 0 copies the temp file into the profile picture file and
 * shows it. Server replies are comma separated key=value pairs, and each request builds its own
 * multipart body. The server URLs are static, so the billing URL must be set before this class
 * first loads.
 */
package com.elvalio.itelmobiledialer.profile;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppUtils;
import com.elvalio.itelmobiledialer.util.ImageUtil;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;

public class ProfilePictureManager {

    /**
     * Used by the background tasks to build dialogs, show toasts, read shared preferences and load
     * resources, so it must outlive any upload started through this instance.
     */
    private Context context;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Temp JPEG that both upload entry points overwrite before starting a task.
     */
    private File tempFile;
    //-------------------------------------------------
    public static final String profilePictureUrl = SIPProvider.getInstance().billingUrl.toString() + "/profilePictureHandler.do";
    public static final String uploadFileUrl = SIPProvider.getInstance().billingUrl.toString() + "/UploadDownloadFile.do";
    public static final String signupCountryUrl = SIPProvider.getInstance().billingUrl.toString() + "/api/signupPin.jsp?type=country";
    public static final String countryDataUrl = SIPProvider.getInstance().billingUrl.toString() + "/api/country.jsp";

    private static String lineEnd = "\r\n";
    private static String twoHyphens = "--";
    private static String maskString = "*****";

    /**
     * Written to shared preferences under the full name key after a successful upload, but only
     * when the task is sending its optional profile fields.
     */
    private String userFullName = "";
    private String pendingHash = null;

    public ProfilePictureManager(Context localContext) {

        context = localContext;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

    }

    /**
     * Receives two parallel lists: index 0 holds country names and index 1 holds the matching IDs.
     */
    public interface CountryListCallback {
        void onCountriesFetched(ArrayList<ArrayList<String>> returnedCountryList);
    }

    public interface PictureSavedListener {
        void onPictureSaved();
    }

    /*
     * Parses a comma separated list of key=value pairs and returns the values,
     * or null if any pair is malformed.
     */
    private String[] parseServerResponse(String serverResponse) {

        // Example: "<p>code=112,nonce=ab9</p>" loses its tags, splits into "code=112" and
        // "nonce=ab9", and yields ["112", "ab9"]. Keys are dropped, so callers rely on position
        // alone. A pair with no '=' or with two of them, such as "a=b=c", makes the whole result
        // null. Empty input also gives null, because it splits into a single empty pair.
        Log.i("Mkhan", "Trying to parse server response");

        String response = serverResponse.replaceAll("\\<[^>]*>", "");  // remove HTML tags from the response

        String[] stringArray = response.split(",");
        for (int i = 0; i < stringArray.length; i++) {
            Log.i("Mkhan", stringArray[i]);
        }
        String[] responseStringArray = new String[stringArray.length];

        for (int i = 0; i < stringArray.length; i++) {

            String[] splitArray = stringArray[i].split("=");
            for (int j = 0; j < splitArray.length; j++) {
                Log.i("Mkhan", splitArray[j]);
            }
            // Any malformed pair rejects the whole response, not just that entry.
            if (splitArray.length != 2) return null;

            Log.i("Mkhan", stringArray[i].trim());
            responseStringArray[i] = splitArray[1];
            Log.i("Mkhan", responseStringArray[i] + " " + splitArray[1]);

        }

        return responseStringArray;
    }

    /**
     * Holds the outcome of a nonce request. A code of -1 and a null nonce together mean the
     * request failed or the reply could not be read.
     */
    private static class NonceResult {
        public int code = -1;
        public String nonce = null;
    }

    /**
     * Posts a multipart request of type getNonce with the username and, when given, the image
     * hash, then parses the reply. A one-value reply fills only the code, and a two-value reply
     * fills the code and the nonce. Three or more values, a non-200 status, or any exception leave
     * the defaults of -1 and null. A non-numeric code raises an exception in the parse, which the
     * last catch turns into that same failure result.
     */
    private NonceResult requestNonce(String URL, String userName, String imageHash) {

        Log.i("Mkhan", "**********Inside get nonce new************");
        HttpURLConnection connection = null;
        NonceResult result = new NonceResult();

        disableKeepAliveOnOldDevices();

        try {

            URL url = new URL(URL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);  // The time to wait in case of unsuccessful connection
            connection.setReadTimeout(20000);     // The time to wait for response

            MultipartEntity entity = new MultipartEntity();

            entity.addPart("requesttype", new StringBody("getNonce"));
            entity.addPart("username", new StringBody(userName));
            if (imageHash != null)
                entity.addPart("hash", new StringBody(imageHash));

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");                                                        // Use a post method.
            connection.setUseCaches(false);
            // Fixed-length streaming needs the exact body size up front, so the entity's length is
            // read before anything is written; the cast to int limits the body to 2 GB.
            connection.setFixedLengthStreamingMode((int) entity.getContentLength());
            connection.setRequestProperty("Connection", "close");
            // Set the content type
            connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

            OutputStream os = connection.getOutputStream();
            entity.writeTo(os);
            os.close();

            // Reading the response code sends the request and waits for the reply, bounded by the
            // 20-second read timeout.
            int statusCode = connection.getResponseCode();

            Log.i("Mkhan", "HTTP status code " + statusCode);

            if (statusCode == HttpURLConnection.HTTP_OK) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder strBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    strBuilder.append(line);
                }
                reader.close();

                Log.i("Mkhan", "Response before parsing " + strBuilder.toString().trim());
                String[] stringArray = parseServerResponse(strBuilder.toString().trim());
                if (stringArray != null) {
                    // The first value is always the result code; the nonce is present only in a
                    // two-value reply.
                    if (stringArray.length == 1) {
                        result.code = Integer.parseInt(stringArray[0]);
                        result.nonce = null;
                    } else if (stringArray.length == 2) {
                        result.code = Integer.parseInt(stringArray[0]);
                        result.nonce = stringArray[1];
                    }

                } else {
                    result.code = -1;
                    result.nonce = null;
                    Log.i("Mkhan", "Response can not be parsed properly");
                }

            } else {
                Log.e("Mkhan", "HTTP status code is not http ok!!!. status code : " + statusCode);
                result.code = -1;
                result.nonce = null;
            }

        } catch (MalformedURLException e) {
            Log.e("Mkhan", "MalformedURLException in getNonceHttpPost - " + e.getMessage());
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            Log.e("Mkhan", "SocketTimeoutException in getNonceHttpPost - " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Mkhan", "IOException in getNonceHttpPost - " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("Mkhan", "Exception in getNonceHttpPost - " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }

        return result;
    }

    /* -1 invalid status
     * 0  uploading  successful
     * 101 Internal Server Error
     * 106 Invalid Nonce
     * 108 Invalid Password
     * 109 Invalid User
     * 113 Insufficient Parameters
     * 114 Invalid Parameters
     */
    @SuppressLint("InlinedApi")
    private class ImageUploadTask extends AsyncTask<String, Void, Integer> {
        /**
         * Created in the constructor from the manager's context; if that fails the field stays
         * null, and the later calls to show or dismiss it fall into their own catch blocks.
         */
        public ProgressDialog progressDialog;
        public ImageView imageView = null;
        public ImageView placeholderView = null;
        /**
         * Set from the fourth task parameter in doInBackground, then read again on the UI thread
         * by updateLocalPicture to find the temp file to copy and delete.
         */
        private String filePath;
        /**
         * Fletcher-32 checksum of the file bytes, kept as a decimal string. It is sent with the
         * nonce and upload requests and saved to preferences on success.
         */
        private String imageHash;
        private PictureSavedListener listener;
        private boolean saveFullName = false;
        /**
         * Read only when saveFullName is true. It must then hold at least five entries, in the
         * order name, email, nationality, date of birth and state, and null entries are simply
         * left out of the request.
         */
        private String[] optionalInfo;

        private ImageUploadTask(ImageView localImageView) {
            imageView = localImageView;
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(com.dialer_lite.ringbery.R.string.uploading));
                progressDialog.setCancelable(true);
                progressDialog.setIndeterminate(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pendingHash = null;
            listener = null;
        }

        private ImageUploadTask(ImageView localImageView, ImageView placeholder) {
            imageView = localImageView;
            placeholderView = placeholder;
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(com.dialer_lite.ringbery.R.string.uploading));
                progressDialog.setCancelable(true);
                progressDialog.setIndeterminate(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pendingHash = null;
            listener = null;
        }

        /**
         * Runs on the UI thread after a result of 0. It saves the new hash, copies the temp file
         * over the profile picture file, deletes the temp file and shows the picture. The hash is
         * stored even when the copy fails, and the picture is shown only if the destination file
         * exists afterwards.
         */
        private void updateLocalPicture() {
            // store the new hash
            context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("mypichash", imageHash).commit();

            // resolve the profile picture file
            File destinationFile = getProfilePictureFile(context, null);

            try {
                File f = new File(filePath);
                AppUtils.copyFile(f, destinationFile);
                // The temp file is deleted only after a successful copy; an IOException skips the
                // delete and leaves the temp file in place.
                f.delete();

            } catch (IOException e) {
                e.printStackTrace();
            }

            // load it into our UI
            if (destinationFile.exists()) {
                if (imageView != null) {
                    // The view's current size is the decode target, so a view that has not been
                    // laid out yet reports 0 and gets the smallest sample size the ratio rules
                    // allow.
                    Bitmap decodedBitmap = decodeSampledBitmap(destinationFile.getAbsolutePath(), imageView.getWidth(), imageView.getHeight());
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), decodedBitmap);
                    // A corner radius at least as large as the longer side rounds the drawable
                    // into a circle or oval.
                    circularBitmapDrawable.setCornerRadius(Math.max(decodedBitmap.getWidth(), decodedBitmap.getHeight()));
                    imageView.setImageDrawable(circularBitmapDrawable);
                    if (placeholderView != null)
                        placeholderView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }
            }

            if (listener != null)
                listener.onPictureSaved();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Stays -1 unless an upload actually runs; that also covers a missing nonce and any
            // nonce code other than 111 or 112.
            int result = -1;

            try {
                String URL = params[0];
                String username = params[1];
                String password = params[2];
                filePath = params[3];
                // Parameter order is fixed by the callers: URL, username, password, file path.
                if ((URL == null) || (username == null) || (password == null) || (filePath == null)) {
                    Log.i("Mkhan", "ImageUploader params not properly set");
                    return result;
                }
                byte[] fileBytes = readFileBytes(filePath);
                // The whole file is read into memory to hash it, so the image must be small, which
                // the 200-pixel pre-scaling keeps it.
                imageHash = String.valueOf(fletcher32Checksum(fileBytes));
                Log.i("Mkhan", "Image Hash " + imageHash);
                NonceResult nonceResult = requestNonce(URL, username, imageHash);

                if (nonceResult.nonce != null) {
                    // The plain password is replaced by the hex MD5 of nonce + username + password
                    // before anything else is sent. The plain text never goes into the upload
                    // request.
                    password = computeMd5Hash(nonceResult.nonce, username, password);
                    // Code 112 sends the image file along with its hash, and code 111 sends only
                    // the hash with no file part.
                    if (nonceResult.code == 112)
                        result = uploadFromPath(URL, username, password, nonceResult.nonce, imageHash, filePath);
                    else if (nonceResult.code == 111)
                        result = uploadFromPath(URL, username, password, nonceResult.nonce, imageHash, null);

                } else {
                    Log.i("Mkhan", "Nonce was not properly received");
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Mkhan", "Exception inside do in background");
                return -1;
            }

            return result;
        }

        /* -1 invalid status
         * 0  uploading  successful
         * 101 Internal Server Error
         * 106 Invalid Nonce
         * 108 Invalid Password
         * 109 Invalid User
         * 113 Insufficient Parameters
         * 114 Invalid Parameters
         */
        private int performUpload(String URL, String userName, String password, String nonce, String imageHash, String imagePath) {

            // Builds a multipart uploadImage request with the credentials, nonce and hash, plus
            // the optional profile fields and the JPEG part when they are present. It returns the
            // first value of the parsed reply. Any failure, bad status or unparsable reply gives
            // -1, as does a reply with three or more values.
            int result = -1;
            Log.i("Mkhan", "*******Inside upload file HttpURLConnection *******");

            disableKeepAliveOnOldDevices();

            HttpURLConnection connection = null;

            try {
                URL url = new URL(URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(15000);  // The time to wait in case of unsuccessful connection
                connection.setReadTimeout(20000);     // The time to wait for response

                MultipartEntity entity = new MultipartEntity();

                entity.addPart("requesttype", new StringBody("uploadImage"));
                entity.addPart("username", new StringBody(userName));
                entity.addPart("password", new StringBody(password));
                entity.addPart("nonce", new StringBody(nonce));
                entity.addPart("hash", new StringBody(imageHash));

                if (saveFullName) {
                    String name, email, nat, dob, state;
                    entity.addPart("updateData", new StringBody("1"));
                    name = optionalInfo[0];
                    email = optionalInfo[1];
                    nat = optionalInfo[2];
                    dob = optionalInfo[3];
                    state = optionalInfo[4];
                    if (name != null) {
                        // Re-decoding the UTF-8 bytes with the platform default charset gives back
                        // the same text on Android, where that default is UTF-8.
                        entity.addPart("name", new StringBody(new String(name.getBytes("UTF-8"))));
                        Log.i("Mkhan", "Optional info name : " + name);
                    }
                    if (email != null) {
                        entity.addPart("emailID", new StringBody(email));
                        Log.i("Mkhan", "Optional info emailID : " + email);
                    }
                    if (nat != null) {
                        entity.addPart("nationality", new StringBody(nat));
                        Log.i("Mkhan", "Optional info nationality : " + nat);
                    }
                    if (dob != null) {
                        entity.addPart("dateOfBirth", new StringBody(dob));
                        Log.i("Mkhan", "Optional info dateOfBirth : " + dob);
                    }
                    if (state != null) {
                        entity.addPart("state", new StringBody(state));
                        Log.i("Mkhan", "Optional info state : " + state);
                    }
                }

                if (imagePath != null) {
                    File file = new File(imagePath);
                    // The part is always labelled image/jpeg, which matches the temp file written
                    // by saveScaledJpeg.
                    entity.addPart("imageFile", new FileBody(file, "image/jpeg"));
                }

                connection.setDoOutput(true);
                connection.setRequestMethod("POST");    // Use a post method.
                connection.setUseCaches(false);
                // As in requestNonce, the body size must be known before streaming. With a file
                // part this size includes the whole image.
                connection.setFixedLengthStreamingMode((int) entity.getContentLength());
                connection.setRequestProperty("Connection", "close");
                // Set the content type
                connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

                OutputStream os = connection.getOutputStream();

                entity.writeTo(os);

                os.close();

                int statusCode = connection.getResponseCode();

                Log.i("Mkhan", "HTTP status code " + statusCode);

                if (statusCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder strBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        strBuilder.append(line);
                    }
                    reader.close();

                    Log.i("Mkhan", "Response before parsing " + strBuilder.toString().trim());
                    String[] stringArray = parseServerResponse(strBuilder.toString().trim());
                    if (stringArray != null) {
                        if (stringArray.length == 1) {
                            result = Integer.parseInt(stringArray[0]);
                        } else if (stringArray.length == 2) {
                            result = Integer.parseInt(stringArray[0]);
                        }

                    } else {
                        Log.i("Mkhan", "Response can not be parsed properly");
                    }

                } else {
                    Log.e("Mkhan", "HTTP status code is not http ok!!!. status code : " + statusCode);
                }

            } catch (MalformedURLException e) {
                Log.e("Mkhan", "MalformedURLException in fileUploadRequestHttpPost - " + e.getMessage());
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                Log.e("Mkhan", "SocketTimeoutException in fileUploadRequestHttpPost - " + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("Mkhan", "IOException in fileUploadRequestHttpPost - " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("Mkhan", "Exception in fileUploadRequestHttpPost - " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
            }

            return result;
        }

        /**
         * A non-null path must name an existing regular file, or the method returns -1 without any
         * network call. A null path means the server only needs the hash, so the upload goes ahead
         * with no file part.
         */
        private int uploadFromPath(String URL, String userName, String password, String nonce, String imageHash, String localPath) {

            int result = -1;

            //Check if filename is not null and then find the file from the given path
            File fileToUpload;

            try {
                if (localPath != null) {
                    Log.i("Mkhan", "File path " + localPath);
                    fileToUpload = new File(localPath);

                    if (!fileToUpload.isFile()) {
                        progressDialog.dismiss();
                        Log.e("Mkhan", "Source File not exist :" + localPath);
                        return result;
                    }

                    if (fileToUpload.exists()) {
                        result = performUpload(URL, userName, password, nonce, imageHash, fileToUpload.getAbsolutePath());
                    }

                } else {
                    result = performUpload(URL, userName, password, nonce, imageHash, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the indeterminate dialog is visible
            // for the whole nonce and upload exchange.
            super.onPreExecute();
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                progressDialog.dismiss();
                boolean success = false;
                // Only the listed codes show a toast. Any other code, including 111 or 112 coming
                // back from the upload step, shows nothing and counts as a failure.
                switch (result) {
                    case 0:
                        // Only code 0 updates the local copy, so on any failure the old picture
                        // and stored hash stay as they were.
                        updateLocalPicture();
                        success = true;
                        Toast.makeText(context, com.dialer_lite.ringbery.R.string.uploading_successful, Toast.LENGTH_LONG).show();
                        break;
                    case 101:
                        Toast.makeText(context, com.dialer_lite.ringbery.R.string.error_profile_internal_server_error, Toast.LENGTH_LONG).show();
                        break;
                    case 106:
                        Toast.makeText(context, com.dialer_lite.ringbery.R.string.error_profile_invalid_nonce, Toast.LENGTH_LONG).show();
                        break;
                    case 108:
                        Toast.makeText(context, com.dialer_lite.ringbery.R.string.error_profile_invalid_password, Toast.LENGTH_LONG).show();
                        break;
                    case 109:
                        Toast.makeText(context, com.dialer_lite.ringbery.R.string.error_profile_invalid_user, Toast.LENGTH_LONG).show();
                        break;
                    case 113:
                        Toast.makeText(context, com.dialer_lite.ringbery.R.string.error_profile_insufficient_param, Toast.LENGTH_LONG).show();
                        break;
                    case 114:
                        Toast.makeText(context, com.dialer_lite.ringbery.R.string.error_profile_invalid_param, Toast.LENGTH_LONG).show();
                        break;
                    case -1:
                        Toast.makeText(context, com.dialer_lite.ringbery.R.string.error_profile_operation_failed, Toast.LENGTH_LONG).show();
                        break;
                }

                onUploadFinished(success);

                // The full name is saved only when the upload succeeded and the optional fields
                // were actually sent with it.
                if (success && saveFullName)
                    context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("fullname", userFullName).commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the country list with a GET request and hands it to the callback on the UI thread.
     * On any failure the callback still gets two empty lists rather than null.
     */
    private class CountryFetchTask extends AsyncTask<String, Void, ArrayList<ArrayList<String>>> {

        private CountryListCallback cb = null;

        private CountryFetchTask(CountryListCallback callbackListener) {
            cb = callbackListener;
        }

        @Override
        protected void onPostExecute(ArrayList<ArrayList<String>> returnedCountryList) {
            // The callback runs on the UI thread and must not be null, because the task calls it
            // without checking.
            cb.onCountriesFetched(returnedCountryList);
        }

        @Override
        protected ArrayList<ArrayList<String>> doInBackground(String... url) {
            ArrayList<ArrayList<String>> countryList = new ArrayList<ArrayList<String>>();
            ArrayList<String> countryName = new ArrayList<>();
            ArrayList<String> countryID = new ArrayList<>();
            String URL = url[0];
            disableKeepAliveOnOldDevices();

            HttpURLConnection connection = null;
            try {
                URL httpURL = new URL(URL);
                connection = (HttpURLConnection) httpURL.openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(20000);
                connection.setDoOutput(false);
                connection.setRequestMethod("GET");

                int statusCode = connection.getResponseCode();

                Log.i("Mkhan", "HTTP status code " + statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder strBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line is trimmed and ends in a newline, and rows are split later on
                        // the "<br/>" marker rather than on line breaks.
                        strBuilder.append(line.trim());
                        strBuilder.append("\n");
                    }
                    reader.close();

                    String countryData = strBuilder.toString().trim();
                    Log.v("countryData", countryData);
                    String rows[] = countryData.split("<br/>");
                    for (String row : rows) {
                        String fields[] = row.split(",");
                        // Rows must have exactly two comma-separated fields, ID first and name
                        // second; headers, blank rows and rows with commas inside a name are
                        // skipped. Example: "44,United Kingdom" adds "United Kingdom" to the names
                        // and "44" to the IDs.
                        if (fields.length == 2) {
                            countryName.add(fields[1]);
                            countryID.add(fields[0]);
                        }
                    }
                } else {
                    Log.e("Mkhan", "HTTP status code is not http ok!!!. status code : " + statusCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Mkhan", "Exception in FetchCountryAsynTask " + e.getMessage());
            } finally {
                if (connection != null) connection.disconnect();
            }

            // Names are added first and IDs second, matching what CountryListCallback expects.
            countryList.add(countryName);
            countryList.add(countryID);
            return countryList;
        }
    }

    /**
     * Maps the EXIF orientation tag to a clockwise rotation in degrees. Mirrored orientations, a
     * missing tag and read errors all give 0.
     */
    public static int getExifRotation(String imgPath) {
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            int rotationDegree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (rotationDegree == ExifInterface.ORIENTATION_ROTATE_90)
                return 90;
            else if (rotationDegree == ExifInterface.ORIENTATION_ROTATE_180)
                return 180;
            else if (rotationDegree == ExifInterface.ORIENTATION_ROTATE_270)
                return 270;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Mkhan", "Exception in reading exif");
        }
        return 0;
    }

    /**
     * Picks a power-free integer divisor for decoding. Example: a 1000x800 image with a 200x200
     * target gives ratios round(5.0)=5 and round(4.0)=4, so 4 is chosen. The loop then checks
     * 800000/16=50000 against the cap of 80000 and stops at 4. If the image already fits, the
     * result is 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should sure the
            // size of the final image has total pixels below twice the target size
            final float totalPixels = width * height;
            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // Raises the divisor one step at a time until the decoded pixel count is at most twice
            // the requested area. A wide panorama can need several extra steps here.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes: the first reads only the image size into options, and the second
     * decodes with the chosen sample size. The result is roughly the requested size, not exact,
     * and is null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String source, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode only the bounds of the image
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // Now we really load the image
        options.inJustDecodeBounds = false;
        // Let's get bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(source, options);
        return bitmap;
    }

    /**
     * Writes a downsampled copy of the source at JPEG quality 100. The size comes only from
     * sampling, so a 200x200 request can give, for example, 250x200. An undecodable source gives a
     * null bitmap.
     */
    public static void saveScaledJpeg(String source, String desti, int width, int height) {
        Bitmap bm = decodeSampledBitmap(source, width, height);
        FileOutputStream fos = null;
        try {
            File destinationFile = new File(desti);
            fos = new FileOutputStream(destinationFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The setting is a process-wide system property and affects every HttpURLConnection. It is
     * applied only below API level 8.
     */
    private void disableKeepAliveOnOldDevices() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            System.setProperty("http.keepAlive", "false");

    }

    /**
     * Reads the whole file into memory in 1 KB chunks. The input stream is closed in every case,
     * and read errors are passed on to the caller.
     */
    public static byte[] readFileBytes(String filepath) throws IOException {
        File file = new File(filepath);
        FileInputStream fileInputStream = new FileInputStream(file);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            for (int readNum; (readNum = fileInputStream.read(buffer)) != -1; ) {
                byteArrayOutputStream.write(buffer, 0, readNum);
            }
        } catch (IOException ex) {
            Log.i("error", "error");
            throw ex;
        } finally {
            fileInputStream.close();
        }
        return byteArrayOutputStream.toByteArray();
    }

    /*
     * Fletcher-32 style checksum over 16-bit big-endian words.
     */
    public static long fletcher32Checksum(byte[] buf) {
        // Pairs of bytes form big-endian 16-bit words. Example: {0x01, 0x02} is one word 0x0102;
        // total becomes 0x10101 and sum 0x20100, folding gives 0x0102 for both, and the result is
        // 0x01020102. A 3-byte input is padded to 4 bytes before hashing.
        int i = 0;

        // Pad odd-length input with a zero byte
        if (buf.length % 2 == 1) {
            ByteBuffer bb = ByteBuffer.allocate(buf.length + 1);
            bb.put(buf);
            bb.put((byte) 0);
            buf = bb.array();
        }
        int blockSize = buf.length / 2;

        long total = 0xffff;
        long sum = 0xffff;

        while (blockSize > 0) {
            // At most 359 words are added before each fold, which keeps both running sums small
            // between reductions.
            int size = Math.min(blockSize, 359);
            blockSize = blockSize - size;
            do {

                // First byte of each word is MSB, bitwise or with second byte
                total += ((buf[i] & 0xff) << 8) | (buf[i + 1] & 0xff);
                sum += total;

                // Increment to next word
                i += 2;
            } while (--size > 0);

            // Fold both sums to 16 bits
            total = (total >> 16) + (total & 0xffff);
            sum = (sum >> 16) + (sum & 0xffff);
        }

        // The second sum fills the high 16 bits and the first fills the low 16, after one last
        // carry fold on each.
        return ((total & 0xffff) + (total >> 16)) | (((sum & 0xffff) + (sum >> 16)) << 16);
    }

    /**
     * Resolves a file in the app-name/media folder under external storage, creating the folder if
     * needed. A null name gives the fixed own-picture file name. Otherwise every non-digit is
     * stripped, so "+12-34" becomes "1234.jpg". The result is null when the folder is not a
     * directory. A null context falls back to a fixed folder name.
     */
    public static File getProfilePictureFile(Context localContext, String toBeRenamed) {
        File destinationFile = null;
        String mediaStorageDirName = localContext != null ? localContext.getResources().getString(R.string.app_name) : null;
        if (null == mediaStorageDirName) mediaStorageDirName = "CloudChat";
        String mediaStorageUri = mediaStorageDirName + File.separator + "media";

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), mediaStorageUri);
        if (!mediaStorageDir.exists()) mediaStorageDir.mkdirs();

        if (mediaStorageDir.isDirectory()) {
            if (toBeRenamed == null) {
                toBeRenamed = "OwnPropic.jpg";
            } else {
                toBeRenamed = toBeRenamed.replaceAll("\\D", "") + ".jpg";
            }
            destinationFile = new File(mediaStorageDir, toBeRenamed);
        }

        return destinationFile;
    }

    /**
     * Returns null for non-positive sizes or when no image is found. It prefers the local profile
     * file: a sampled decode, then scaling to the larger requested side, then rotation by its EXIF
     * tag. If that file is missing, it falls back to the content URI from ImageUtil, which gets no
     * EXIF rotation.
     */
    public static Bitmap getOwnThumbnail(Context context, int width, int height) {
        Bitmap bitmap = null;
        File profilePic = getProfilePictureFile(context, null);

        try {
            if ((width > 0) && (height > 0)) {

                if ((profilePic != null) && profilePic.exists()) {
                    bitmap = decodeSampledBitmap(profilePic.getAbsolutePath(), width, height);

                    if (bitmap != null) {
                        // Scaling comes before rotation, so the requested size applies to the
                        // unrotated image. A 90-degree turn then swaps the width and height.
                        bitmap = scaleBitmap(bitmap, width, height);

                        // now figure if it is to be rotated
                        try {
                            int degrees = getExifRotation(profilePic.getAbsolutePath());

                            Log.i("Mkhan", "The detected Rotation " + degrees);
                            if (degrees != 0) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate((float) degrees);
                                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                                // The pre-rotation bitmap is recycled as soon as the rotated copy
                                // exists, so only the rotated bitmap is returned.
                                bitmap.recycle();
                                bitmap = rotatedBitmap;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("Mkhan", "Exception in getOwnThumbnailImage -" + ex);
                        }

                    }
                } else {
                    Uri toBeFetchedUri = ImageUtil.getOwnProfileImageUri(context);
                    if (toBeFetchedUri == null)
                        return bitmap;

                    bitmap = decodeUriScaled(context, toBeFetchedUri, width, height);
                    bitmap = scaleBitmap(bitmap, width, height);

                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes the full image from the content resolver with no sampling, then scales it; the
     * stream is closed by try-with-resources.
     */
    public static Bitmap decodeUriScaled(Context context, Uri uri, int reqWidth, int reqHeight) {

        Bitmap b = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            b = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scaleBitmap(b, reqWidth, reqHeight);
    }

    /**
     * Scales so that the longer side equals the larger of the two arguments, keeping the aspect
     * ratio. Example: a 400x300 bitmap with arguments (200, 200) becomes 200x150, and a 300x400
     * one becomes 150x200. Integer division rounds the shorter side down.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX < aspectRatioY) aspectRatioX = aspectRatioY;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (width > height) {
            height = (height * aspectRatioX) / width;
            width = aspectRatioX;
        } else {
            width = (width * aspectRatioX) / height;
            height = aspectRatioX;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /**
     * Prepares a roughly 200-pixel JPEG in the external storage root, deletes the caller's source
     * file, then starts the upload task on that temp file. The source is gone even if the upload
     * later fails.
     */
    public void uploadProfilePicture(String url, ImageView toBeUpdatedWithNewPic, String username, String password, String filePath) {
        tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        // Scaling must finish before the source is deleted, because the temp copy is the only
        // version that gets uploaded.
        saveScaledJpeg(filePath, tempFile.getAbsolutePath(), 200, 200);
        try {
            File sourceFileToBeDeleted = new File(filePath);
            if (sourceFileToBeDeleted.delete()) {
                Log.i("Mkhan", "original image file deleted");
            } else {
                Log.i("Mkhan", "original image file not deleted");
            }
        } catch (Exception e) {
            Log.e("Mkhan", "exception during original source image file deletion -" + e);
            e.printStackTrace();
        }
        new ImageUploadTask(toBeUpdatedWithNewPic).execute(url, username, password, tempFile.getAbsolutePath());
    }

    /**
     * Same flow as uploadProfilePicture, except that on success the placeholder view is hidden and
     * the image view is made visible.
     */
    public void uploadProfilePictureWithPlaceholder(String url, ImageView imageView, String username, String password, String filePath, ImageView placeholder) {
        tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        saveScaledJpeg(filePath, tempFile.getAbsolutePath(), 200, 200);
        try {
            File sourceFileToBeDeleted = new File(filePath);
            if (sourceFileToBeDeleted.delete()) {
                Log.i("Mkhan", "original image file deleted");
            } else {
                Log.i("Mkhan", "original image file not deleted");
            }
        } catch (Exception e) {
            Log.e("Mkhan", "exception during original source image file deletion -" + e);
            e.printStackTrace();
        }
        new ImageUploadTask(imageView, placeholder).execute(url, username, password, tempFile.getAbsolutePath());
    }

    /**
     * The callback fires on the UI thread whether or not the request succeeds.
     */
    public void fetchCountries(String endpoint, CountryListCallback listener) {
        new CountryFetchTask(listener).execute(endpoint);
    }

    /**
     * The hex MD5 of the nonce, username and password joined in that order, with no separators.
     * Adding 0x100 before printing keeps a leading zero: byte 0x0a becomes "10a" and then "0a", so
     * the result is always 32 hex characters.
     */
    private String computeMd5Hash(String nonce, String username, String password) {

        String toBeEncoded = (nonce + username + password);

        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
            m.update(toBeEncoded.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte s[] = m.digest();
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < s.length; i++) {
            hexString.append(Integer.toString((s[i] & 0xff) + 0x100, 16).substring(1));
        }
        return hexString.toString();
    }

    /**
     * Called once at the end of onPostExecute, after the toast, on every outcome that reaches the
     * switch, with true only for code 0.
     */
    private void onUploadFinished(boolean success) {
        // Intentionally empty.
    }
}
