package com.elvalio.api.fileApi.exception;

/**
 * Custom file api exception
 *
 */
public class ReveApiException extends Exception {
}
