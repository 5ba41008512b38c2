/*
 * Makes two HTTPS multipart POST requests for a password change. requestNonce asks the server for
 * a nonce for a type and username, and changePassword sends a nonce together with the new and
 * current passwords. Both requests put some values in the URL query, UTF-8 URL-encoded, and repeat
 * them in the multipart body. Both use 30-second connect and read timeouts and parse a JSON reply.
 * Each returns a NonceResponse that starts at status -1 and a null nonce, and keeps those values
 * on any HTTP, network or parse failure, because every exception is caught and logged.
 */
package com.elvalio.itelmobiledialer.profile;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.ParseException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileApiClient {

    /**
     * Returns the server's statusCode and nonce only when the reply is HTTP 200 with a JSON object
     * that has a nonce key. The query is appended to baseUrl with no separator, so baseUrl must
     * already end where parameters can follow directly.
     */
    public static NonceResponse requestNonce(String baseUrl, String type, String username) {
        Log.d("PassChangRespHand", "**********Inside get nonce new************");
        Log.i("Mkhan", "**********Inside quickGet nonce new************");

        HttpsURLConnection conn = null;
        NonceResponse nonceResponse = new NonceResponse();

        try {
            // The nonce parameter is present but empty in the query, and the body repeats it as an
            // empty part.
            String url = baseUrl + "type="+encodeQueryValue(type)+"&username="+encodeQueryValue(username)+"&nonce=";
            conn = (HttpsURLConnection) new URL(url)
                    .openConnection();
            conn.setConnectTimeout(30000);

            // Set read Timeout
            conn.setReadTimeout(30000);

            // Pass the String content
            MultipartEntity builder = new MultipartEntity();
            builder.addPart("type", new StringBody(type ,Charset.forName("UTF-8")));
            builder.addPart("username", new StringBody(username, Charset.forName("UTF-8")));
            builder.addPart("nonce", new StringBody("", Charset.forName("UTF-8")));
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            // The body size is known from the entity, so it is sent as a fixed Content-Length
            // instead of buffering the whole request.
            conn.setFixedLengthStreamingMode((int) builder.getContentLength());

            conn.setRequestProperty("Connection", "close");
            final org.apache.http.Header contentType = builder.getContentType();

            // The entity's multipart Content-Type carries the boundary string, which the server
            // needs to split the parts written below.
            conn.setRequestProperty(contentType.getName(),
                    contentType.getValue());

            OutputStream os = conn.getOutputStream();

            builder.writeTo(os);
            os.close();

            int responsecode = conn.getResponseCode();

            Log.i("Mkhan", "HTTP status code " + responsecode);

            if (responsecode == HttpsURLConnection.HTTP_OK) {
                // Buffer the result into a string
                BufferedReader rd = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line reply is joined into one string
                // before JSON parsing.
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();

                Log.i("Mkhan","Response before parsing " + sb.toString().trim());

                try {
                    JSONObject jobj = new JSONObject(sb.toString().trim());

                    // A reply without a nonce key keeps the defaults even if it has a statusCode.
                    // If nonce is present but statusCode is missing, the JSONException handler
                    // below sets -1. A non-numeric statusCode throws NumberFormatException, which
                    // the outer catch handles, leaving -1.
                    if(jobj.has("nonce")){
                        nonceResponse.statusCode = Integer.parseInt(jobj.getString("statusCode"));
                        nonceResponse.nonce = jobj.getString("nonce");
                    }
                } catch (JSONException e) {
                    // JSON error
                    nonceResponse.statusCode = -1;
                    nonceResponse.nonce = null;
                    e.printStackTrace();
                }

            } else {
                // Server returned HTTP error code.
                Log.e("Mkhan","HTTP status code is not http ok!!!. status code : " + responsecode);
                // Any non-200 status, such as 500, maps to -1, the same value as a network or
                // parse failure. Callers cannot tell these cases apart from the result.
                nonceResponse.statusCode = -1;
                nonceResponse.nonce = null;
            }
        } catch (MalformedURLException e) {
            Log.e("Mkhan","MalformedURLException in getNonceHttpPost - " + e.getMessage());
            e.printStackTrace();
        } catch (SocketTimeoutException ex) {
            Log.e("Mkhan","SocketTimeoutException in getNonceHttpPost - " + ex.getMessage());
            ex.printStackTrace();
        } catch (IOException e) {
            Log.e("Mkhan","IOException in getNonceHttpPost - " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("Mkhan","Exception in getNonceHttpPost - " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return nonceResponse;
    }

    /**
     * Sends the nonce with both passwords and returns only the server's statusCode. The nonce
     * field of the result stays null on every path.
     */
    public static NonceResponse changePassword(
            String baseUrl, String type, String username,
            String nonce, String newPassword, String currentPassword){

        HttpsURLConnection conn = null;
        NonceResponse nonceResponse = new NonceResponse();

        try {
            // type, username and nonce go in both the query string and the body, while both
            // passwords go only in the multipart body.
            String url = baseUrl + "type="+encodeQueryValue(type)+"&username="+encodeQueryValue(username)+
                    "&nonce="+encodeQueryValue(nonce);

            conn = (HttpsURLConnection) new URL(url)
                    .openConnection();
            conn.setConnectTimeout(30000);

            // Set read Timeout
            conn.setReadTimeout(30000);

            // Pass the String content
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("type", new StringBody(type ,Charset.forName("UTF-8")));
            entity.addPart("username", new StringBody(username, Charset.forName("UTF-8")));
            entity.addPart("nonce", new StringBody(nonce, Charset.forName("UTF-8")));
            entity.addPart("newPassword", new StringBody(newPassword, Charset.forName("UTF-8")));
            entity.addPart("currentPassword", new StringBody(currentPassword, Charset.forName("UTF-8")));
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode((int) entity.getContentLength());

            conn.setRequestProperty("Connection", "close");
            final org.apache.http.Header contentType = entity.getContentType();

            conn.setRequestProperty(contentType.getName(),
                    contentType.getValue());

            OutputStream os = conn.getOutputStream();

            entity.writeTo(os);
            os.close();

            int responsecode = conn.getResponseCode();

            Log.i("Mkhan", "HTTP status code " + responsecode);

            if (responsecode == HttpsURLConnection.HTTP_OK) {
                // Buffer the result into a string
                BufferedReader rd = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();

                Log.i("Mkhan","Response before parsing " + sb.toString().trim());

                try {
                    JSONObject jobj = new JSONObject(sb.toString().trim());

                    // A reply without statusCode keeps -1. A non-numeric statusCode throws
                    // NumberFormatException, which the general catch below handles, also leaving
                    // -1.
                    if(jobj.has("statusCode")){
                        nonceResponse.statusCode = Integer.parseInt(jobj.getString("statusCode"));
                    }
                } catch (JSONException e) {
                    // JSON error
                    nonceResponse.statusCode = -1;
                    nonceResponse.nonce = null;
                    e.printStackTrace();
                }

            } else {
                // Server returned HTTP error code.
                Log.e("Mkhan","HTTP status code is not http ok!!!. status code : " + responsecode);
                nonceResponse.statusCode = -1;
                nonceResponse.nonce = null;
            }
        }catch(ParseException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return nonceResponse;
    }

    /**
     * String.valueOf turns a null value into the text null before encoding, so a null argument is
     * sent as that word rather than failing. For example, "a b&c" encodes to a+b%26c.
     */
    private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Result holder shared by both requests. A statusCode of -1 means there was no usable reply,
     * and the constructor sets this default so that every early exit returns it.
     */
    public static class NonceResponse {
        public int statusCode;
        public String nonce;

        NonceResponse() {
            statusCode = -1;
            nonce = null;
        }
    }
}
