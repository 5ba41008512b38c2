package com.elvalio.api.fileApi.imageProcessors;

/**
 * A video's frame size, as read from its metadata.
 */
public class VideoMetadata {

    private final int width;
    private final int height;

    /**
     * Sizes are stored as given; zero or negative values are not rejected.
     */
    public VideoMetadata(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
