/*
 * Builds each request as a map of form fields, sends it through post, and turns the parsed
 * key=value reply into a ServerResponse. fetchNonce supplies a nonce, md5Hex turns that nonce with
 * the user and password into the hash, and fetchProfileInfo or updateProfile send both.
 * fetchProfileInfo also writes the fetched name, email and date of birth into ProfileInfo's static
 * fields.
 */
package com.elvalio.itelmobiledialer.profile;

import android.util.Log;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The profile's exchange with profilePictureHandler.do, the one ProfilePictureManager speaks: a
 * multipart POST naming its "requesttype", answered with comma-separated key=value pairs (HTML
 * tags stripped), "status" first. Blocking: run off the main thread.
 */
public class ProfileDataHandler {

    /** The profile last fetched by fetchProfileInfo; empty strings until then. */
    public static final ProfileInfo profileInfo = new ProfileInfo();

    /**
     * The fields are static, so every ProfileInfo, profileInfo included, sees the same three
     * values.
     */
    public static class ProfileInfo {
        public static String name = "";
        public static String email = "";
        public static String dateOfBirth = "";
    }

    /**
     * statusCode stays -1 when post returns null, so -1 tells a failed exchange apart from any
     * server status.
     */
    public static class ServerResponse {
        public int statusCode = -1;
        public String message;
    }

    /** Asks for a nonce; message is the nonce, or null when none came. */
    public static ServerResponse fetchNonce(String url, String type, String user) {
        Map<String, String> parts = new HashMap<>();
        parts.put("requesttype", type);
        parts.put("username", user);
        // With no reply, the response keeps status -1 and a null nonce.
        ServerResponse response = new ServerResponse();
        Map<String, String> reply = post(url, parts);
        if (reply != null) {
            response.statusCode = Integer.parseInt(reply.get("status"));
            response.message = reply.get("nonce");
        }
        return response;
    }

    /**
     * MD5 of nonce, user and password joined in that order as UTF-8, written as 32 lowercase hex
     * digits, two per byte, with a byte of 10 giving "0a".
     */
    public static String md5Hex(String nonce, String user, String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((nonce + user + password).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fetches the profile into profileInfo; statusCode 0 on success. */
    public static ServerResponse fetchProfileInfo(String type, String user, String nonce, String hash, String url) {
        Map<String, String> parts = new HashMap<>();
        parts.put("requesttype", type);
        parts.put("username", user);
        parts.put("nonce", nonce);
        parts.put("password", hash);
        ServerResponse response = new ServerResponse();
        Map<String, String> reply = post(url, parts);
        if (reply != null) {
            response.statusCode = Integer.parseInt(reply.get("status"));
            // Only a status of 0 overwrites the stored profile; a missing field becomes "" rather
            // than null.
            if (response.statusCode == 0) {
                ProfileInfo.name = valueOf(reply.get("name"));
                ProfileInfo.email = valueOf(reply.get("emailID"));
                ProfileInfo.dateOfBirth = valueOf(reply.get("dateOfBirth"));
            }
        }
        return response;
    }

    /** Stores name, email and date of birth on the server; statusCode 0 on success. */
    public static ServerResponse updateProfile(String version, String user, String nonce, String hash, String name,
                                               String email, String dateOfBirth, String url) {
        Map<String, String> parts = new HashMap<>();
        parts.put("requesttype", "updateProfileInfo");
        parts.put("version", version);
        parts.put("username", user);
        parts.put("nonce", nonce);
        parts.put("password", hash);
        parts.put("name", name);
        parts.put("emailID", email);
        parts.put("dateOfBirth", dateOfBirth);
        ServerResponse response = new ServerResponse();
        Map<String, String> reply = post(url, parts);
        if (reply != null) {
            response.statusCode = Integer.parseInt(reply.get("status"));
            // The reply's nonce is handed back in message, so the caller can sign its next request
            // with it.
            response.message = reply.get("nonce");
        }
        return response;
    }

    /**
     * Turns null into "", for parts sent and for profile fields read.
     */
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    /** Posts the parts; the reply's pairs by key, or null when there is no usable reply. */
    private static Map<String, String> post(String address, Map<String, String> parts) {
        HttpURLConnection connection = null;
        try {
            MultipartEntity entity = new MultipartEntity();
            for (Map.Entry<String, String> part : parts.entrySet()) {
                // Null part values are sent as empty text, each as a UTF-8 string body.
                entity.addPart(part.getKey(), new StringBody(valueOf(part.getValue()), Charset.forName("UTF-8")));
            }
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            // Streaming with a fixed length needs the entity's full size before writing; the
            // header set next carries the multipart boundary.
            connection.setFixedLengthStreamingMode((int) entity.getContentLength());
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
            OutputStream os = connection.getOutputStream();
            entity.writeTo(os);
            os.close();
            // Any status other than 200 counts as no reply, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            // readLine drops the line breaks, so a reply spread over lines is joined without
            // separators before parsing.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            Map<String, String> reply = new HashMap<>();
            // a comma starts a new pair only where a key= follows, so values may hold commas
            for (String pair : body.toString().replaceAll("\\<[^>]*>", "").trim().split(",(?=\\w+=)")) {
                int eq = pair.indexOf('=');
                // Pairs with no "=" or an empty key are dropped; keys are trimmed but values keep
                // their spaces.
                if (eq > 0) {
                    reply.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
                }
            }
            // A reply without a status key is treated as unusable.
            return reply.containsKey("status") ? reply : null;
        } catch (Exception e) {
            // Every failure, whether connection, I/O or encoding, is logged under the request type
            // and reported as null.
            Log.e("ProfileDataHandler", "Exception in " + parts.get("requesttype") + " - " + e.getMessage());
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
