package app.exit;

import app.playback.VideoController;

import util.MainHandler;

/**
 * Closes the video player: stops video playback (which also ends the video playback service)
 * and releases the player. It runs on the main thread; calls from other threads are posted there.
 * The music player is left alone.
 */
public class ExitTask implements Runnable {

    public void execute() {
        // Posting, even from the main thread, delays the close until the current message has
        // finished.
        MainHandler.getInstance().post(this);
    }

    @Override
    public void run() {
        VideoController controller = VideoController.getInstance();
        controller.stopAndClose();
        controller.release();
    }
}
