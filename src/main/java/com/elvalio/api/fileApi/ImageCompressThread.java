/*
 * Background worker that takes requests from the input queue and passes them to the output queue
 * read by ImageHashThread, compressing their upload files when enabled. It polls the queue and
 * sleeps 300 ms whenever it is empty. With no config, or with compression off, requests move on
 * untouched. Otherwise the upload map is copied and each snapshot entry is replaced by the
 * compressor's result, with onStatus(-1) before and onStatus(0) after.
 */
package com.elvalio.api.fileApi;

import android.content.Context;
import android.util.Log;

import com.elvalio.api.fileApi.imageProcessors.ImageVideoCompressor;

import java.io.File;
import java.util.Map;
import java.util.Queue;

class ImageCompressThread extends Thread {
    private Context context;
    private Queue<ApiRequest> inputQueue;
    private Queue<ApiRequest> outputQueue;
    private String tag = "CompressorThread";
    private FileCompressionConfig config;
    private boolean running;

    ImageCompressThread(Context context, Queue<ApiRequest> inputQueue, Queue<ApiRequest> outputQueue) {
        this.context = context;
        this.inputQueue = inputQueue;
        this.outputQueue = outputQueue;
    }

    /**
     * A missing temp directory ends the request here with onError. The request is not forwarded,
     * so it is never uploaded.
     */
    private void compressRequest(ApiRequest request) {
        if (config == null || !config.isEnabled()) {
            outputQueue.add(request);
            return;
        }
        if (config.getTempDirectory() == null) {
            request.getResponseHandler().onError(new Exception("Temporary File Directory Not Set in FileCompressionConfig"));
            return;
        }
        request.copyUploadFiles();
        request.getResponseHandler().onStatus(-1);
        compressFiles(request.getSnapshotFiles());
        request.getResponseHandler().onStatus(0);
        outputQueue.add(request);
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            try {
                // An interrupt during sleep is only logged, and the loop keeps running.
                if (inputQueue.isEmpty()) Thread.sleep(300);
                else {
                    compressRequest(inputQueue.poll());
                }
            } catch (InterruptedException e) {
                Log.i(tag, "Error : ", e);
            }
        }
    }

    void setConfig(FileCompressionConfig config) {
        this.config = config;
    }


    private void compressFiles(Map<String, File> map) {
        if (map == null) return;
        for (String key : map.keySet()) {
            File image = map.get(key);
            // The compressor singleton is given the current settings again for each file, so a
            // config swapped in by setConfig takes effect from the next file.
            File tempDir = new File(config.getTempDirectory());
            ImageVideoCompressor compressor = ImageVideoCompressor.getInstance();
            compressor.applySettings(config);
            // Replacing the values of existing keys while iterating keySet leaves the key set
            // unchanged, so the iteration stays valid.
            map.put(key, compressor.compress(context, image, tempDir));
        }
    }
}
