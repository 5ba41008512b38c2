/*
 * Sorts a path into Image, Video or Other by the MIME type that Android's MimeTypeMap gives its
 * extension. An extension the map does not know counts as Other.
 */
package com.elvalio.api.fileApi.imageProcessors;

import android.webkit.MimeTypeMap;

/**
 * Tells images and videos apart by the file's extension.
 */
public class MimeTypeDetector {

    public static MimeType detect(String path) {
        // Spaces become underscores so the name still passes getFileExtensionFromUrl's check. The
        // extension is lower-cased because the MIME lookup is case-sensitive: "My Clip.MP4" gives
        // "mp4", then "video/mp4", then Video.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path.replace(' ', '_')).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            return MimeType.Other;
        }
        return mimeType.startsWith("image/") ? MimeType.Image
                : mimeType.startsWith("video/") ? MimeType.Video : MimeType.Other;
    }
}
