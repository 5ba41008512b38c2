/*
 * Sends HTTP requests and moves files to and from a server through the Ion library, reporting
 * results, progress and errors to the ResponseHandler of each call. sendRequest returns at once
 * and reports from Ion's callback, while download and upload block the calling thread on get()
 * until the transfer ends. Every request is built from the static appContext, so setAppContext
 * must be called before the first request. download shares the contentLengths map between its
 * header and progress callbacks. parseResponse turns plain key=value text into JSON for key-value
 * replies, HTML error bodies of downloads and every upload reply, and upload and error-body
 * download replies whose status is 106 or 109 go to onNonceExpired.
 */
package com.elvalio.api.fileApi;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class sends requests and controls file download and upload using Ion library.
 */
class IonFileTransfer {

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile IonFileTransfer instance;

    /**
     * Shared by every request and passed to Ion.with, so it must be set before any transfer
     * starts.
     */
    private static Context appContext;

    private String logTag = "IonRequest";

    private int timeoutMillis = 60000 ;//default time out is 60 seconds

    private boolean debug;

    /**
     * Maps each download's target file to the Content-Length from its response headers, or -1 when
     * the length is missing or unreadable; filled by the onHeaders callback and read by the
     * progress callback.
     */
    private Map<File, Long> contentLengths = new HashMap<>();


    private IonFileTransfer(){

    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * passed the first check from creating two instances.
     */
    static IonFileTransfer getInstance() {

        if (instance == null) {
            synchronized (IonFileTransfer.class) {
                if (instance == null) {
                    instance = new IonFileTransfer();
                }
            }
        }

        return instance;
    }


    static void setAppContext(Context context) {
        IonFileTransfer.appContext = context;
    }





    /**
     * A null formDataType means body form fields; a non-null requestBody is parsed by Gson as a
     * JSON object, so text that is not a JSON object throws here before anything is sent.
     */
    void sendRequest(String url, Map<String, String> formData, String requestBody,
                     boolean keyValueResponse, FormDataType formDataType,final ResponseHandler responseHandler) {

        if (formDataType == null)
            formDataType = FormDataType.BODY_FORM_DATA;

        if (formData != null && formDataType == FormDataType.URL_PARAM) {
            boolean firstParam = true;
            for (String key : formData.keySet()) {
                if (firstParam) {
                    url += "?" + key + "=" + formData.get(key);
                    firstParam = false;
                } else {
                    url += "&" + key + "=" + formData.get(key);
                }
            }
        }

        Log.i(logTag, "String req url : " + url);

        final Builders.Any.B request = Ion.with(appContext).load(url);

        request.setTimeout(timeoutMillis);




        // Fields go into the body only for BODY_FORM_DATA; with URL_PARAM they are already in the
        // URL and are not sent twice.
        if (formData != null  &&  formDataType == FormDataType.BODY_FORM_DATA) {
            for (String key : formData.keySet()) {
                Log.i(logTag, "String req param : " + key + " = " + formData.get(key));
                request.setBodyParameter(key, formData.get(key));
            }
        }

        if (requestBody != null){
            com.google.gson.JsonObject jsonObject = new com.google.gson.JsonParser().parse(requestBody).getAsJsonObject();
            Log.i(logTag, "Request Body : "+requestBody);
            request.setJsonObjectBody(jsonObject);
        }




        // Runs once the request completes: a transport error goes straight to onError, otherwise
        // the trimmed body is passed on.
        request.asString().setCallback((error, responseString) ->{
            if (error == null) {
                responseString = responseString.trim();

                if (debug)
                    Log.i(logTag, responseString);

                try {
                    // A key=value response is turned into JSON by parseResponse; a JSONException
                    // from that step goes to onError.
                    if (keyValueResponse)
                        responseString = parseResponse(responseString);

                    Log.i(logTag, "Ion Response :" + responseString.trim());
                    responseHandler.onResponse(responseString.trim());
                } catch (JSONException e) {
                    Log.i(logTag, "Request successful with response = " + responseString);
                    responseHandler.onError(e);
                }
            } else {
                Log.i(logTag, "String req error : ", error);
                responseHandler.onError(error);
            }
        } );





    }

    /**
     * Blocks until the whole body is in memory, then either saves it to the request's download
     * file or, for an HTML body, reads it as a key=value error reply.
     */
    void download(ApiRequest apiRequest){
        final Builders.Any.B reqBuilder = Ion.with(appContext).load(apiRequest.getUrl());
        reqBuilder.setTimeout(timeoutMillis);

        Map<String, String> formData = apiRequest.getFormData();
        File toFile = apiRequest.getDownloadFile();
        ResponseHandler responseHandler = apiRequest.getResponseHandler();


        if (formData != null) {
            for (String key : formData.keySet()) {
                reqBuilder.setBodyParameter(key,formData.get(key));
            }
        }

        Log.i(logTag,apiRequest.toString());

        reqBuilder.onHeaders(response -> {
            // Only the text before the first space is parsed, so "2048 x" yields 2048; unparseable
            // text is caught and stored as -1.
            String contentLengthHeader = response.getHeaders().getMultiMap().getString("content-length");
            try {
                if (contentLengthHeader != null) {
                    if (contentLengthHeader.contains(" ")) {
                        contentLengthHeader = contentLengthHeader.substring(0, contentLengthHeader.indexOf(" "));
                    }

                    Long contentLength = Long.parseLong(contentLengthHeader);
                    contentLengths.put(toFile, contentLength);
                } else {
                    contentLengths.put(toFile, -1L);
                }
            } catch (Exception e) {
                contentLengths.put(toFile, -1L);
                Log.i(logTag, "Cannot parse content-length :" + contentLengthHeader, e);
            }
        });

        // The length recorded from the headers replaces Ion's total; 512 of 2048 bytes reports 25,
        // and an unknown length (-1) reports nothing.
        reqBuilder.progress((downloaded, total) ->{
            if (contentLengths.containsKey(toFile) && contentLengths.get(toFile) != null) {
                total = contentLengths.get(toFile);
            }

            if (total != -1) {
                responseHandler.onStatus((int) ((downloaded * 100 )/ total));
            }
        });

        try {
            Response<byte[]> res = reqBuilder.asByteArray().withResponse().get();
            // String.valueOf turns a missing content-type into "null", which goes to the file
            // branch; removing spaces lets "text/html; charset=UTF-8" match.
            if(String.valueOf(res.getHeaders().getHeaders().getMultiMap().getString("content-type")).replace(" ", "").equalsIgnoreCase("text/html;charset=UTF-8")){
                String responseString = new String(res.getResult());
                responseString = parseResponse(responseString);

                JSONObject object = new JSONObject(responseString);
                // parseResponse stores every value as a string, and getInt accepts numeric strings
                // such as "106"; a missing or non-numeric status throws and ends in onError.
                int status = object.getInt("status");
                if(status == 106 || status == 109){
                    responseHandler.onNonceExpired();
                } else {
                    responseHandler.onError(new Exception("Unknown exception with status code = "+status));
                }
            } else {
                // onResponse receives null when the request has no download file, since saveToFile
                // writes nothing then.
                String filePath = saveToFile(toFile, res.getResult());
                responseHandler.onResponse(filePath);
                Log.i(logTag, "File saved to :" + filePath);
            }
        } catch (Exception e) {
            responseHandler.onError(e);
        }
    }

    /**
     * Returns the absolute path, or null if outputFile is null; a failed write is passed on to the
     * caller after the stream is closed.
     */
    private static String saveToFile(File outputFile,byte[] input) throws IOException {
        ByteArrayInputStream inputStream;
        FileOutputStream out = null;

        try{
            inputStream = new ByteArrayInputStream(input);
            if(outputFile != null) {
                out = new FileOutputStream(outputFile);
                int size;
                byte[] buffer = new byte[1024];
                // Copies the in-memory body in 1024-byte chunks; read returns -1 once every byte
                // is consumed.
                while ((size = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                }
                out.flush();
                out.close();
                inputStream.close();
                return outputFile.getAbsolutePath();
            }
        }catch(Exception e){e.printStackTrace(); if (out != null) out.close(); throw e;}
        return null;
    }


    /**
     * isSnapshotUpl picks the snapshot files instead of the upload files; fields and files are
     * sent as multipart parts.
     */
    void upload(ApiRequest apiRequest, boolean isSnapshotUpl) {

        final Builders.Any.B reqBuilder = Ion.with(appContext).load(apiRequest.getUrl());
        reqBuilder.setTimeout(timeoutMillis);

        Map<String, String> formData = apiRequest.getFormData();
        Map<String, File> uploadFiles = (isSnapshotUpl) ? apiRequest.getSnapshotFiles() : apiRequest.getUploadFiles();
        ResponseHandler responseHandler = apiRequest.getResponseHandler();

        Log.i(logTag,apiRequest.toString());

        if (formData != null) {
            for (String key : formData.keySet()) {
                reqBuilder.setMultipartParameter(key,formData.get(key));
            }
        }

        if (uploadFiles != null) {
            for (String key : uploadFiles.keySet()) {
                File file = uploadFiles.get(key);
                // getMimeType yields null for an unknown extension.
                reqBuilder.setMultipartFile(key, getMimeType(file),file);
            }
        }

        // track upload progress
        reqBuilder.uploadProgress((uploaded, total) ->{
            // With a known total, onStatus gets a percentage (300 of 1200 bytes gives 25); with an
            // unknown total it gets the raw byte count, so values above 100 can occur.
            if (total != -1) {
                responseHandler.onStatus((int) (uploaded * 100L / total));
            }
            else {
                responseHandler.onStatus((int) uploaded);
            }
        });

        String responseString = null;
        JSONObject jsonObject = null;


        try {
            responseString = reqBuilder.asString().get();

            if (debug)
                Log.i(logTag,""+responseString);

            // The reply must be key=value text carrying a status key; otherwise a JSONException
            // goes to onError.
            responseString = parseResponse(responseString);
            jsonObject = new JSONObject(responseString);
            int status = jsonObject.getInt("status");

            if(status == 106 || status == 109) {
                responseHandler.onNonceExpired();
            }else{
                // The handler gets the JSON rebuilt by parseResponse, not the raw body.
                responseHandler.onResponse(jsonObject.toString());
                Log.i(logTag, "Uploaded successfully with response = " + responseString);
            }


        } catch (Exception e) {
            Log.e(logTag,"error ",e);
            responseHandler.onError(e);
        }
    }

    /**
     * Resolves the mime type of a file from its extension.
     * @param srcFile the file to be uploaded
     * @return mime type of file
     */
    private String getMimeType(File srcFile){

        String mimeType = null;

        try {
            // The extension is taken from the file's URL form; a null file throws
            // NullPointerException, which is caught so the method returns null.
            String path = srcFile.toURI().toURL().toString();
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return mimeType;
    }


    // turns "key=value" pairs separated by line breaks or commas into a JSON object; repeated keys become arrays
    static String parseResponse(String response) throws JSONException {


        // Line breaks and both <br> forms become commas so that one split separates every pair; a
        // value that itself contains a comma is split too.
        response = response.trim();
        response = response.replaceAll("\n",",");
        response = response.replaceAll("<br>",",");
        response = response.replaceAll("<br/>",",");

        String[] keyValuePairs = response.split(",");
        JSONObject resObject = new JSONObject();
        HashMap<String,Integer> keys = new HashMap<>();



        for (String keyValueStr : keyValuePairs){
            if (!keyValueStr.trim().equals("")){

                // The limit of 2 keeps later '=' in the value, so "a=b=c" gives key "a" and value
                // "b=c"; pieces without '=' are dropped.
                String[] keyValue = keyValueStr.trim().split("=", 2);

                if (keyValue.length == 2){
                    String key = keyValue[0].trim();
                    String value = keyValue[1].trim();

                    // A first occurrence is stored as a string; the second turns it into an array
                    // of both values and later ones are appended, so "id=1\nid=2,id=3" gives
                    // {"id":["1","2","3"]}.
                    if (keys.get(key) == null){
                        resObject.put(key, value);
                        keys.put(key,1);
                    } else {
                        Integer occurrences = keys.get(key);
                        if (occurrences != null  &&  occurrences == 1){
                            String previousValue = resObject.getString(key);
                            JSONArray newValuesArray = new JSONArray();
                            newValuesArray.put(previousValue);
                            newValuesArray.put(value);
                            resObject.put(key, newValuesArray);
                        } else {
                            JSONArray newValuesArray = resObject.getJSONArray(key);
                            newValuesArray.put(value);
                            resObject.put(key, newValuesArray);
                        }

                        keys.put(key,(occurrences+1));
                    }
                }

            }
        }

        return resObject.toString();
    }



    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
