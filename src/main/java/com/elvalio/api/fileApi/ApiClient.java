package com.elvalio.api.fileApi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvalio.api.fileApi.callback.StringCallback;

import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shared client whose credentials, base URL and nonce live in static fields, so every instance and
 * every configure call use the same values.
 */
public class ApiClient {
    /**
     * Singleton instance.
     */
    private static ApiClient instance;

    /**
     * Shared nonce token for requests.
     */
    static String nonce = "";

    /**
     * Base URL for API requests.
     */
    private static String url;

    /**
     * User credentials and endpoint configuration.
     */
    private static String userName, password, middleUrl;

    private static SessionState session;

    /**
     * Initialize session state.
     */
    private ApiClient() {
        // Each construction replaces the static session.
        session = new SessionState();
    }


    /**
     * Add username and password authentication fields to JSON body.
     * Includes nonce and hashed password for authentication.
     */
    private String addAuthFields(String jsonBody) {
        // If the body is not a JSON object, it is returned unchanged, so the request goes out
        // without auth fields.
        try {
            JSONObject json = new JSONObject(jsonBody);

            json.put("username", userName);
            json.put("user", userName);
            json.put("nonce", nonce);
            // hashPassword reads the nonce as it is now, so the hash matches the nonce put just
            // above.
            json.put("password", hashPassword());

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return jsonBody;
        }
    }

    /**
     * Get or create singleton instance with double-check locking.
     */
    public static ApiClient getInstance() {
        // Calls to getInstance and configure can come in either order; configure only overwrites
        // the static fields used by later requests.
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Configure API client with credentials and base URL.
     */
    public static void configure(ApiConfig config) {
        url = config.getUrl();
        userName = config.getUserName();
        password = config.getPassword();
        middleUrl = config.getMiddleUrl();
    }

    /**
     * Generate password hash from nonce, username, and password.
     * Uses MD5 hashing with hex output.
     */
    private String hashPassword() {
        // The order nonce, user name, password is part of the hash input. A null field is
        // concatenated as the text "null".
        String str = nonce + userName + password;

        try {
            MessageDigest crypt = MessageDigest.getInstance("MD5");
            crypt.update(str.getBytes("UTF-8"));
            byte[] digest = crypt.digest();
            StringBuilder hexStr = new StringBuilder();

            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1. Example:
            // byte 0x0a gives 0x10a, then "10a", then "0a".
            for (byte b : digest) {
                // Convert byte to hex format (2-digit)
                hexStr.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }

            return hexStr.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the digest fails, and then the empty string is sent as the password.
        return "";
    }

    /**
     * Send request to API endpoint with form data.
     */
    public void send(
            String path,
            HashMap<String, String> params,
            FormDataType formDataType,
            HashMap<String, String> formFields,
            StringCallback callback,
            boolean keyValueResponse) {

        // Initialize params if null
        if (params == null) {
            params = new HashMap<>();
        }

        // Public sends always start at retry 0 with no JSON body, so only params carry
        // credentials.
        execute(path, params, formDataType, formFields, null, callback, 0, keyValueResponse);
    }


    /**
     * Execute HTTP request with retry logic and nonce fetching.
     * Fetches nonce if needed, adds authentication, and sends request.
     */
    final void execute(
            String path,
            HashMap<String, String> params,
            FormDataType formDataType,
            HashMap<String, String> formFields,
            String jsonBody,
            StringCallback callback,
            int retryCount,
            boolean keyValueResponse) {

        // path is appended to the base URL with no separator added.
        String fullUrl = this.url + path;

        // Check max retries
        if (retryCount >= 5) {
            // Callbacks are posted to the main looper so listeners run on the UI thread.
            new Handler(Looper.getMainLooper()).post(() ->
                    callback.onFailure("Nonce cannot be parsed for some reason")
            );
            return;
        }

        // Fetch nonce if not available
        if (TextUtils.isEmpty(nonce)) {
            // The request waits for the nonce fetch. On success it re-enters execute with the new
            // nonce and retryCount back at 0.
            NonceFetcher.fetchNonce(fullUrl, formFields, jsonBody, new NonceFetcher.NonceCallback() {
                @Override
                public void onNonce(String newNonce) {
                    if (newNonce == null) {
                        new Handler(Looper.getMainLooper()).post(() ->
                                callback.onFailure("Nonce cannot be parsed for some reason")
                        );
                    } else {
                        nonce = newNonce;
                        execute(path, params, formDataType, formFields, null, callback, 0, keyValueResponse);
                    }
                }
            });
            return;
        }

        // Add auth params and body
        if (params != null) {
            // Credentials are written into the caller's map, so the same map carries them into
            // retries.
            addCredentials(params);
        }
        if (jsonBody != null) {
            jsonBody = addAuthFields(jsonBody);
        }

        // Send request
        IonFileTransfer.getInstance().sendRequest(
                fullUrl,
                params,
                jsonBody,
                keyValueResponse,
                formDataType,
                new ApiResponseHandler(this, callback, keyValueResponse, fullUrl, formFields, jsonBody, path, params, formDataType, retryCount)
        );
    }


    /**
     * Add username, user, nonce, and password params to request.
     */
    private void addCredentials(HashMap<String, String> params) {
        // Both "username" and "user" carry the name, and existing keys with these names are
        // overwritten.
        params.put("username", userName);
        params.put("user", userName);
        params.put("nonce", nonce);
        params.put("password", hashPassword());
    }



    private class SessionState {}

    interface ApiListener {}
}
