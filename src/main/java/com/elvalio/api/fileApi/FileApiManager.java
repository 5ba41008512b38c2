/*
 * Sets up the background pipeline for file requests. init creates two shared queues and starts two
 * threads: a compressor that moves requests from the first queue to the second, and a hash thread
 * that uploads or downloads them. configure must follow init, because it hands the compression
 * settings to both threads.
 */
package com.elvalio.api.fileApi;

import android.content.Context;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileApiManager {

    private static boolean initialized;
    private static String url;
    private static String userName;
    private static String password;
    private static ImageCompressThread compressThread;
    private static ImageHashThread hashThread;
    private static Queue<ApiRequest> inputQueue;
    private static Queue<ApiRequest> outputQueue;

    /**
     * Checks the initialized flag twice, so repeat calls are ignored and only the first context is
     * used.
     */
    public static void init(Context context) {
        if (!initialized) {
            synchronized (FileApiManager.class) {
                if (!initialized) {
                    initialized = true;
                    IonFileTransfer.setAppContext(context);
                    inputQueue = new ConcurrentLinkedQueue<>();
                    outputQueue = new ConcurrentLinkedQueue<>();
                    compressThread = new ImageCompressThread(context, inputQueue, outputQueue);
                    compressThread.start();
                    hashThread = new ImageHashThread(context, outputQueue);
                    hashThread.start();
                }
            }
        }
    }

    public static void configure(ApiConfig config) {
        url = config.getUrl();
        userName = config.getUserName();
        password = config.getPassword();
        IonFileTransfer.getInstance().setDebug(config.isEnabled());
        // compressThread is null until init has run, so configure requires init to have been
        // called first.
        compressThread.setConfig(config.getFileConfig());
        hashThread.setConfig(config.getFileConfig());
    }
}
