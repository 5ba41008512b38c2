/*
 * Checks which size and bitrate ImageVideoCompressor passes to SiliCompressor for wide videos. The
 * RecordingCompressor shadow replaces compressVideo and logs each call as width x height @
 * bitrate; instrumentedPackages makes Robolectric instrument the library so the shadow takes
 * effect. The test gives each path width and height metadata through ShadowMediaMetadataRetriever,
 * compresses each one and compares the log.
 */
package com.elvalio.api.fileApi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.MediaMetadataRetriever;

import com.elvalio.api.fileApi.imageProcessors.ImageVideoCompressor;
import com.iceteck.silicompressorr.SiliCompressor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ImageVideoCompressorTest.RecordingCompressor.class,
        instrumentedPackages = "com.iceteck.silicompressorr")
public class ImageVideoCompressorTest {

    /** Records the size and bitrate each video is compressed to. */
    @Implements(SiliCompressor.class)
    public static class RecordingCompressor {
        /**
         * Static and never cleared, so the assertion expects this test's two calls to be the only
         * entries.
         */
        static final List<String> videos = new ArrayList<>();

        @Implementation
        protected String compressVideo(String videoPath, String destination, int width, int height, int bitrate) {
            videos.add(width + "x" + height + "@" + bitrate);
            // Returns the input path as the result, so no output file is written.
            return videoPath;
        }
    }

    @Test
    public void wideVideosTakeTheConfiguredWidthAndBitrateAndKeepTheirOwnAspectRatio() {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        ImageVideoCompressor compressor = new ImageVideoCompressor().applySettings(
                new FileCompressionConfig.FileCompressionConfigBuilder().setQuality(500000).setWidth(640).build());
        // Worked numbers with width 640: 1280x720 scales to 640x(720*640/1280) = 640x360, and
        // 1280x960 to 640x480; the bitrate is the configured quality, 500000.
        for (String size : new String[]{"1280x720", "1280x960"}) {
            File video = new File(dir, size + ".mp4");
            // Metadata is keyed by path, so each video reports its own size to the compressor.
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size.split("x")[0]);
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size.split("x")[1]);
            compressor.compress(RuntimeEnvironment.getApplication(), video, dir);
        }
        assertEquals(Arrays.asList("640x360@500000", "640x480@500000"), RecordingCompressor.videos);
    }
}
