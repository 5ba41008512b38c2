/*
 * Media kinds that compress switches on to choose image, video or pass-through handling.
 */
package com.elvalio.api.fileApi.imageProcessors;

public enum MimeType {
    Video,

    Image,

    Other
}
