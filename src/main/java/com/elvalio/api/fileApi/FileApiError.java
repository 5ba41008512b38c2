/*
 * Checked exception that carries only a message.
 */
package com.elvalio.api.fileApi;

public class FileApiError extends Exception {
    public FileApiError(String message) {
        super(message);
    }
}
