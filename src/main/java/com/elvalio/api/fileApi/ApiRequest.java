/*
 * Describes one upload or download job that passes through the compression and hashing threads:
 * its type, target URL, form fields, files to upload, download destination and the handler that
 * receives results. copyUploadFiles builds a separate map of the same files, so the compressor can
 * replace entries with compressed copies while uploadFiles keeps the originals. getSnapshotFiles
 * returns null until that copy has been made.
 */
package com.elvalio.api.fileApi;

import com.elvalio.api.fileApi.types.RequestType;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

class ApiRequest {
    private RequestType type;

    String getUrl() {
        return url;
    }

    private String url;

    Map<String, String> getFormData() {
        return formData;
    }

    private Map<String, String> formData;

    Map<String, File> getUploadFiles() {
        return uploadFiles;
    }

    private Map<String, File> uploadFiles;

    Map<String, File> getSnapshotFiles() {
        return snapshotFiles;
    }

    private Map<String, File> snapshotFiles;

    /**
     * Replaces any earlier snapshot. Only the map is new; the File objects are shared with
     * uploadFiles. Requires uploadFiles to be non-null.
     */
    void copyUploadFiles() {
        snapshotFiles = new Hashtable<>();
        for (String key : uploadFiles.keySet()) {
            snapshotFiles.put(key, uploadFiles.get(key));
        }
    }

    File getDownloadFile() {
        return downloadFile;
    }

    private File downloadFile;

    ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    private ResponseHandler responseHandler;

    RequestType getType() {
        return type;
    }

    /**
     * When true, ImageHashThread adds a checksum of the "imageFile" upload to the form data before
     * uploading.
     */
    boolean isHashImages() {
        return hashImages;
    }


    private boolean hashImages;

    @Override
    public String toString() {
        // Produces multi-line output: the URL and type, then each form field and each upload file
        // as key and value, then the download path when one is set. Sections for null maps are
        // skipped.
        String str = this.url + "\nrequestType=" + this.type + "\n";

        if (this.formData != null) {
            str += "*******************form Data******************************\n";
            for (String key : this.formData.keySet()) {
                str = str.concat(key + "   " + this.formData.get(key) + "\n");
            }
            str += "*********************************************************\n";
        }

        if (this.uploadFiles != null) {
            str += "********************uploading files*******************************\n";
            for (String key : this.uploadFiles.keySet()) {
                str = str.concat(key + "   " + this.uploadFiles.get(key) + "\n");
            }
            str += "**********************************************************\n";
        }
        if (this.downloadFile != null)
            str += "Download dest file :" + this.downloadFile.getAbsolutePath();
        return str;
    }
}
