/*
 * Background worker that takes requests already handled by ImageCompressThread and carries them
 * out through IonFileTransfer. For uploads it can first add a "hash" form field holding a checksum
 * of the "imageFile" entry. That file is read from the compressed snapshot when compression is
 * enabled and from the original files otherwise. After uploading, it deletes the snapshot files
 * that sit directly in the temp directory. Downloads are handed over directly. It polls the shared
 * queue and sleeps 300 ms when it is empty.
 */
package com.elvalio.api.fileApi;

import android.content.Context;
import android.util.Log;

import com.elvalio.api.fileApi.imageProcessors.FileChecksumUtil;

import java.io.File;
import java.util.Map;
import java.util.Queue;

class ImageHashThread extends Thread {
    private Context context;
    private String tag = "CompressorThread";
    private Queue<ApiRequest> queue;
    private FileCompressionConfig config;
    private boolean running;

    ImageHashThread(Context context, Queue<ApiRequest> queue) {
        this.context = context;
        this.queue = queue;
    }

    private void hashImage(ApiRequest request) {
        File imageFile = null;
        // This choice must match ImageCompressThread, which builds the snapshot map only when
        // compression is enabled.
        if (config != null && config.isEnabled()) {
            imageFile = request.getSnapshotFiles().get("imageFile");
        } else {
            imageFile = request.getUploadFiles().get("imageFile");
        }
        if (imageFile != null) {
            try {
                long checksum = FileChecksumUtil.checksum(FileChecksumUtil.readFileBytes(imageFile.getAbsolutePath()));
                // Writes into the request's form data map, so the hash is sent along with the
                // other fields. A failed read or checksum is logged, and the upload goes ahead
                // without a hash.
                request.getFormData().put("hash", String.valueOf(checksum));
            } catch (Exception ex) {
                Log.e(tag, "Cannot generate image hash", ex);
            }
        }
    }

    private void process(ApiRequest request) {
        switch (request.getType()) {
            case UPLOAD:
                if (request.isHashImages()) {
                    hashImage(request);
                }
                IonFileTransfer.getInstance().upload(request, config != null && config.isEnabled());
                if (config != null && config.isEnabled()) {
                    deleteFiles(request.getSnapshotFiles());
                }
                break;
            case DOWNLOAD:
                IonFileTransfer.getInstance().download(request);
                break;
        }
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            try {
                // An interrupt during sleep is only logged, and polling continues.
                if (queue.isEmpty()) Thread.sleep(300);
                else {
                    process(queue.poll());
                }
            } catch (InterruptedException e) {
                Log.i(tag, "Error : ", e);
            }
        }
    }

    void setConfig(FileCompressionConfig config) {
        this.config = config;
    }

    private void deleteFiles(Map<String, File> map) {
        for (String key : map.keySet()) {
            try {
                File image = map.get(key);
                // A snapshot entry whose parent path differs from the configured temp directory
                // string is kept, even if it names the same directory in a different spelling.
                if (image.getParent().equals(config.getTempDirectory())) {
                    image.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
