/*
 * Shrinks images and videos with SiliCompressor, choosing the path from the media kind
 * MimeTypeDetector reports for the input path. Images use the library's default settings, while
 * videos are scaled to maxWidth with their aspect ratio kept, unless they are already narrower.
 * applySettings changes the width, height and bitrate held by the instance, so those values affect
 * every later compression on it, including through the shared getInstance object. When a video
 * cannot be handled, or the file is neither image nor video, the original file is returned
 * unchanged.
 */
package com.elvalio.api.fileApi.imageProcessors;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.iceteck.silicompressorr.SiliCompressor;
import com.elvalio.api.fileApi.FileCompressionConfig;

import java.io.File;

/**
 *
 * This class is used to compress images & videos using SiliCompressor library
 *
 */
public class ImageVideoCompressor {

    public static ImageVideoCompressor instance;
    private final String logTag = "ImageVideoCompressUtil";

    private int maxWidth = 800;
    /**
     * A value of 0 means the height is derived from each video's aspect ratio.
     */
    private int maxHeight = 0;

    private int bitrate = 3 * 1024 * 300; //921600 bits

    public ImageVideoCompressor() {}

    public static ImageVideoCompressor getInstance() {

        if (instance == null) {
            synchronized (ImageVideoCompressor.class) {
                if (instance == null) {
                    instance = new ImageVideoCompressor();
                }
            }
        }
        return instance;
    }

    /**
     * Applies provided configuration into this instance
     * @param config - instance of {@link FileCompressionConfig}
     * @return - this instance
     */
    public ImageVideoCompressor applySettings(FileCompressionConfig config) {
        // A null config leaves the current settings as they are.
        if (config != null) {
            // The config's quality is the video bitrate.
            maxWidth = config.getWidth();
            maxHeight = config.getHeight();
            bitrate = config.getQuality();
        }

        return this;
    }


    /**
     * Returns the compressed file, or the input file itself when nothing was compressed; errors in
     * the image path are not caught here.
     */
    public File compress(Context context, File inputfile, File destinationDir) {
        String compressedFilePath = null;

        switch (MimeTypeDetector.detect(inputfile.getAbsolutePath())) {
            case Image:
                compressedFilePath = SiliCompressor.with(context).compress(inputfile.getAbsolutePath(), destinationDir);
                return new File(compressedFilePath);
            case Video:


                try {
                    VideoMetadata metadata = getVideoMetadata(inputfile.getAbsolutePath());

                    // Without readable metadata the video is compressed with the library's
                    // defaults.
                    if (metadata == null){
                        compressedFilePath = SiliCompressor.with(context).compressVideo(inputfile.getAbsolutePath(), destinationDir.getAbsolutePath());
                        return new File(compressedFilePath);
                    } else {
                        // A video narrower than maxWidth keeps its own size and only gets the
                        // configured bitrate.
                        if (metadata.getWidth() < maxWidth){
                            compressedFilePath = SiliCompressor.with(context).compressVideo(inputfile.getAbsolutePath(), destinationDir.getAbsolutePath(), metadata.getWidth(), metadata.getHeight(), bitrate);
                            return new File(compressedFilePath);
                        } else {

                            // Example: 1920x1080 with maxWidth 800 and maxHeight 0 gives a height
                            // of 1080*800/1920 = 450.
                            int height = maxHeight;
                            if (height == 0)
                                height = (metadata.getHeight() * maxWidth) / metadata.getWidth();

                            compressedFilePath = SiliCompressor.with(context).compressVideo(inputfile.getAbsolutePath(), destinationDir.getAbsolutePath(), maxWidth, height, bitrate);
                            return new File(compressedFilePath);
                        }
                    }
                }catch (Exception e){
                    Log.i(logTag,"Error : format not supported",e);
                    // Any failure while compressing a video falls back to the untouched input
                    // file.
                    return inputfile;
                }

            case Other:
            default:
                return inputfile;
        }
    }

    /**
     * Returns null when the source cannot be read or lacks width or height, because
     * Integer.valueOf throws on a missing value.
     */
    public VideoMetadata getVideoMetadata(String srcPath){
        Log.i(logTag,srcPath);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(srcPath);

            Integer width = Integer.valueOf(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            Integer height = Integer.valueOf(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            return new VideoMetadata(width, height);
        } catch (Exception ex){
            Log.i(logTag,"error");
        } finally {
            // Releases the retriever on every path, ignoring errors from release itself.
            try { retriever.release(); } catch (Exception ignored) {}
        }

        return null;
    }
}
