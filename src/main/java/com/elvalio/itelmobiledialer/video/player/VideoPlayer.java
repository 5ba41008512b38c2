package com.elvalio.itelmobiledialer.video.player;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps the frames it is given in order and, while playing, hands them one by one to render() on
 * its playback thread.
 * Stand-in step: render() does not decode to a screen; that is a renderer's work, not rebuilt here.
 */
public class VideoPlayer {
    /** Shared by the receivers so playback is started once. */
    public static volatile boolean isPlaying = false;

    /**
     * The queue is unbounded, so addFrame never blocks and frames pile up while nothing is
     * playing.
     */
    private final LinkedBlockingQueue<PlayableFrame> frames = new LinkedBlockingQueue<>();
    private Thread playback;

    public void addFrame(PlayableFrame frame) {
        frames.add(frame);
    }

    /**
     * Each call builds a new, unstarted thread and drops any thread built before that was never
     * started.
     */
    public synchronized void prepare() {
        playback = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    // take() waits for a frame. An interrupt while waiting ends the loop through
                    // InterruptedException.
                    render(frames.take());
                }
            } catch (InterruptedException ignored) {
            }
        }, "VideoPlayer");
    }

    public synchronized void play() {
        // Only a thread that was never started is started, so a second play() does nothing. After
        // stopPlayback(), prepare() is needed again.
        if (playback != null && playback.getState() == Thread.State.NEW) {
            playback.start();
        }
    }

    public synchronized void stopPlayback() {
        if (playback != null) {
            playback.interrupt();
            playback = null;
        }
        // Frames still queued are dropped, so the next playback starts from new frames.
        frames.clear();
    }

    /** Stand-in renderer step: the frame counts as shown. */
    protected void render(PlayableFrame frame) {
    }
}
