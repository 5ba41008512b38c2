package com.elvalio.api.fileApi.types;

/**
 * Whether a queued file request sends a file or fetches one.
 */
public enum RequestType {
    UPLOAD,
    DOWNLOAD
}
