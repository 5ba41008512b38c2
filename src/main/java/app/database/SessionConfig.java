/*
 * Mutable session settings; new instances start disabled, with zero flags and a 60-second timeout.
 */
package app.database;

public class SessionConfig {
    public String host;
    public short flags = 0;
    public long lastUsed = 0;
    public boolean enabled = false;
    public long timestamp;
    public int timeoutSeconds = 60;
    public String path;
}
