/*
 * Holds the compression settings that ImageCompressThread and ImageHashThread read: whether
 * compression is on, the quality, the target width and height, and the directory for compressed
 * temporary files. Only the nested builder writes the private fields; its build method copies its
 * values into a new instance. Unset ints stay 0, the directory stays null and the flag stays
 * false.
 */
package com.elvalio.api.fileApi;

public class FileCompressionConfig {

    public int getQuality() {
        return quality;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getTempDirectory() {
        return tempDirectory;
    }

    private int quality;
    private int width;
    private int height;
    /**
     * While compression is enabled and this is null, ImageCompressThread reports an error for
     * every request. ImageHashThread deletes only snapshot files whose parent path equals this
     * string exactly.
     */
    private String tempDirectory;

    /**
     * When false, both threads skip compression and work on the original upload files.
     */
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public final static class FileCompressionConfigBuilder {
        private int quality;
        private int width;
        private int height;
        private String tempDirectory;
        private boolean enabled;

        public FileCompressionConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public FileCompressionConfigBuilder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public FileCompressionConfigBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public FileCompressionConfigBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public FileCompressionConfigBuilder setTempDirectory(String tempDirectory) {
            this.tempDirectory = tempDirectory;
            return this;
        }

        public FileCompressionConfig build() {
            FileCompressionConfig config = new FileCompressionConfig();
            config.quality = quality;
            config.height = height;
            config.width = width;
            config.tempDirectory = tempDirectory;
            config.enabled = enabled;
            return config;
        }
    }
}
