/*
 * Holds the settings that ApiClient.configure and FileApiManager.configure read: a base URL,
 * credentials, a further URL, the flag that FileApiManager passes to IonFileTransfer.setDebug, and
 * the file compression settings. Instances are made only through the nested builder, which is
 * reached by builder() because its constructor is private. There are no setters, so each field
 * keeps the value it had at build time and is exposed through getters only.
 */
package com.elvalio.api.fileApi;

public class ApiConfig {
    private String url;
    private String userName;
    private String password;
    private String middleUrl;
    private FileCompressionConfig fileConfig;
    private boolean enabled;

    /**
     * Copies every builder field, so later builder calls do not change this instance; the
     * FileCompressionConfig object itself is shared by reference.
     */
    private ApiConfig(ConfigBuilder builder) {
        this.url = builder.url;
        this.userName = builder.userName;
        this.password = builder.password;
        this.middleUrl = builder.middleUrl;
        this.enabled = builder.enabled;
        this.fileConfig = builder.fileConfig;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    @Deprecated
    public String getMiddleUrl() {
        return middleUrl;
    }

    /**
     * FileApiManager.configure passes this value to IonFileTransfer.setDebug.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public FileCompressionConfig getFileConfig() {
        return fileConfig;
    }

    @Override
    public String toString() {
        // Lists url, userName, password and middleUrl; the enabled flag and the file config are
        // left out.
        return "ApiConfig{" +
                "url='" + url + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", middleUrl='" + middleUrl + '\'' +
                '}';
    }

    public static ConfigBuilder builder() {
        return  new ConfigBuilder();
    }

    /**
     * Fields that are never set stay null or false in the built config, because build() performs
     * no checks.
     */
    public final static class ConfigBuilder{
        private String url;
        private String userName;
        private String password;
        private String middleUrl;
        private boolean enabled;
        private FileCompressionConfig fileConfig;

        private ConfigBuilder() {
        }

        public ConfigBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        public ConfigBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ConfigBuilder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public ConfigBuilder setMiddleUrl(String middleUrl) {
            this.middleUrl = middleUrl;
            return this;
        }

        public ConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ConfigBuilder setFileConfig(FileCompressionConfig fileConfig) {
            this.fileConfig = fileConfig;
            return this;
        }


        public ApiConfig build() {
            return new ApiConfig(this);
        }
    }
}
