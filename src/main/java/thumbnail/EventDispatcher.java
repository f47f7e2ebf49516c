package thumbnail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.VideoCutRangeView;

import common.MediaSourceHelper;
import executor.BackgroundExecutor;
import util.Logger;
import util.MainHandler;

/**
 * Makes the thumbnail strip of a video for the trim bar: frames taken evenly across the video,
 * side by side, filling the bar's size. The frames are read on a background thread and the strip
 * is handed to the listener on the main thread.
 */
public class EventDispatcher {

    /**
     * Told on the main thread when a strip is ready.
     */
    public interface EventListener {
        /**
         * @param frameCount how many frames the strip shows (0 when none could be read; the strip
         *                   is then blank)
         */
        void onThumbnailLoaded(int frameCount, MediaItem mediaItem, Bitmap bitmap);
    }

    private EventListener listener;
    private volatile boolean released;

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Makes the strip for the item at the view's size, once the view has been laid out.
     */
    public void load(final VideoCutRangeView view, final MediaItem item) {
        // Posted to the view so width and height are read after layout.
        view.post(new Runnable() {
            @Override
            public void run() {
                final int width = view.getWidth();
                final int height = view.getHeight();
                // A view not yet laid out, or already released, gets no strip and no callback.
                if (released || width <= 0 || height <= 0) {
                    return;
                }
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Made on the background thread.
                        Bitmap strip = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        final int frameCount = drawFrames(item, strip);
                        final Bitmap bitmap = strip;
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // release() may come while frames are drawn; the strip is then
                                // dropped.
                                if (!released && listener != null) {
                                    listener.onThumbnailLoaded(frameCount, item, bitmap);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Stops telling the listener; a strip still being made is dropped.
     */
    public void release() {
        released = true;
        listener = null;
    }

    /**
     * Fills the strip with frames of the item, each as tall as the strip and as wide as the
     * video's aspect ratio makes it, and returns how many were drawn.
     */
    private int drawFrames(MediaItem item, Bitmap strip) {
        Canvas canvas = new Canvas(strip);
        // Black first, so slots whose frame cannot be read stay black.
        canvas.drawColor(Color.BLACK);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int drawn = 0;
        try {
            MediaSourceHelper.setDataSource(retriever, item);
            long durationMs = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int videoWidth = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            long rotation = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // With a 90 or 270 degree rotation the frame is shown on its side, so width and height
            // swap.
            if (rotation == 90 || rotation == 270) {
                int swap = videoWidth;
                videoWidth = videoHeight;
                videoHeight = swap;
            }
            int height = strip.getHeight();
            // A 60-pixel-high strip of a 1920x1080 video gives frames 60*1920/1080 = 106 wide;
            // unknown size gives square frames.
            int frameWidth = videoWidth > 0 && videoHeight > 0 ? height * videoWidth / videoHeight : height;
            // At least 1, so the division below cannot be by zero.
            frameWidth = Math.max(1, frameWidth);
            // Rounded up so the strip is covered: width 500 over 106 gives 5 frames, the last cut
            // at the edge.
            int count = (strip.getWidth() + frameWidth - 1) / frameWidth;
            Rect dst = new Rect();
            // Stops early once released.
            for (int i = 0; i < count && !released; i++) {
                // Computed in long before dividing: 10000 ms over 5 frames gives 0, 2, 4, 6 and 8
                // seconds in microseconds. Zero duration takes every frame at 0.
                long timeUs = durationMs * 1000 * i / count;
                // The nearest sync frame, faster to read than an exact frame.
                Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    // The slot stays black and is not counted.
                    continue;
                }
                dst.set(i * frameWidth, 0, (i + 1) * frameWidth, height);
                canvas.drawBitmap(frame, null, dst, null);
                frame.recycle();
                drawn++;
            }
        } catch (Exception e) {
            Logger.error("EventDispatcher", e);
        } finally {
            try {
                // Its own try, so a failing release still returns the count.
                retriever.release();
            } catch (Exception e) {
                Logger.error("EventDispatcher", e);
            }
        }
        return drawn;
    }

    private static long parseLong(String value) {
        try {
            // Missing or unparsable metadata reads as 0.
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
