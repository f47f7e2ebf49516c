package cut;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import common.MediaSourceHelper;
import executor.BackgroundExecutor;
import util.Logger;
import util.MainHandler;

/**
 * Copies the span of a video between two times into a new file, without re-encoding: the
 * samples are read with MediaExtractor and written with MediaMuxer on a background thread. The
 * span starts at the key frame at or before the start time. The new file is handed to the media
 * scanner. One cut runs at a time.
 */
public class CutTask {

    /**
     * Static, so the one-cut-at-a-time rule holds across every CutTask instance, not just per
     * object.
     */
    private static final AtomicBoolean running = new AtomicBoolean();
    /**
     * The sample buffer is at least 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE among the
     * selected tracks.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

    /**
     * Volatile because cancel() is called on the main thread while the background loop and posted
     * runnables read it.
     */
    private volatile boolean cancelled;

    /**
     * True while a cut is running.
     */
    public static boolean isRunning() {
        return running.get();
    }

    /**
     * Starts cutting the item between startMs and endMs into outputPath (an MP4 file, or a WebM
     * file when the path ends with ".webm"). Does nothing while another cut runs.
     */
    public void start(Activity activity, final MediaItem item, final String outputPath, final long startMs,
                      final long endMs, final CutTaskListener listener) {
        // Checking and claiming the flag is one atomic step, so two starts cannot both pass. A
        // start that loses is dropped silently and its listener is never called.
        if (!running.compareAndSet(false, true)) {
            return;
        }
        final Context context = activity.getApplicationContext();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    // Milliseconds become microseconds, the unit MediaExtractor uses: 1500 ms
                    // gives 1,500,000 us.
                    done = cut(item, outputPath, startMs * 1000, endMs * 1000, listener);
                } catch (Exception e) {
                    Logger.error("CutTask", e);
                } finally {
                    // Cleared in finally, so a cut that throws still frees the slot for the next
                    // one.
                    running.set(false);
                }
                // Covers failure, an empty cut and cancellation, so no partial file is left. This
                // includes a file the muxer created before it failed.
                if (!done) {
                    new File(outputPath).delete();
                }
                // After cancel there is no media scan and no callback at all.
                if (cancelled) {
                    return;
                }
                if (done) {
                    MediaScannerConnection.scanFile(context, new String[]{outputPath}, null, null);
                }
                final String result = done ? outputPath : null;
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, because cancel() may run after the
                        // post but before the runnable.
                        if (!cancelled) {
                            listener.onCutFinished(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops the cut at the next sample; the partial file is deleted and the listener is not told
     * any more.
     */
    public void cancel() {
        cancelled = true;
    }

    private boolean cut(MediaItem item, String outputPath, long startUs, long endUs, CutTaskListener listener)
            throws Exception {
        File output = new File(outputPath);
        File parent = output.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            MediaSourceHelper.setDataSource(extractor, item);
            // The extension is matched case-insensitively, so ".WEBM" also gives WebM. Any other
            // path gives MP4.
            int format = outputPath.toLowerCase(Locale.ROOT).endsWith(".webm")
                    ? MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM : MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
            muxer = new MediaMuxer(outputPath, format);
            int trackCount = extractor.getTrackCount();
            int[] muxerTracks = new int[trackCount];
            int bufferSize = DEFAULT_BUFFER_SIZE;
            int selected = 0;
            for (int i = 0; i < trackCount; i++) {
                // -1 marks a track that is not written; the write loop skips samples of such
                // tracks.
                muxerTracks[i] = -1;
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                // Only audio and video are copied; subtitle, metadata and untyped tracks are left
                // out.
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    continue;
                }
                try {
                    muxerTracks[i] = muxer.addTrack(trackFormat);
                } catch (Exception e) {
                    // A track the container cannot hold is left out.
                    Logger.error("CutTask", e);
                    continue;
                }
                // A track is selected only after the muxer accepted it, so the extractor yields
                // samples only for tracks that have a muxer index.
                extractor.selectTrack(i);
                selected++;
                if (trackFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                if (mime.startsWith("video/") && trackFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                    // The orientation hint has to be set before muxer.start(), which is why it is
                    // set here in the setup loop.
                    muxer.setOrientationHint(trackFormat.getInteger(MediaFormat.KEY_ROTATION));
                }
            }
            // There is nothing to copy. started is still false, so finally releases the muxer
            // without stopping it.
            if (selected == 0) {
                return false;
            }
            // Seeking to the previous sync frame makes the output begin on a key frame. All times
            // are then shifted so that frame sits at 0. Example: a start of 10 s with a key frame
            // at 8.2 s gives baseUs 8,200,000, and a sample at 9 s is written at 800,000 us.
            // getSampleTime() is -1 when there is no sample, so it is clamped to 0.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long baseUs = Math.max(0, extractor.getSampleTime());
            muxer.start();
            started = true;

            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int lastPercent = -1;
            boolean written = false;
            while (!cancelled) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                int track = extractor.getSampleTrackIndex();
                long timeUs = extractor.getSampleTime();
                // readSampleData returns -1 once every track has been unselected, which ends the
                // loop.
                if (timeUs > endUs) {
                    // This track is past the span; the others go on until they are too.
                    extractor.unselectTrack(track);
                    continue;
                }
                // Samples earlier than the key frame, such as audio interleaved before it, are
                // dropped so no timestamp goes negative.
                if (timeUs >= baseUs && muxerTracks[track] >= 0) {
                    info.offset = 0;
                    info.size = size;
                    info.presentationTimeUs = timeUs - baseUs;
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(muxerTracks[track], buffer, info);
                    written = true;
                    // Example: base 8 s, end 20 s, sample at 14 s gives 50. A span with end at or
                    // before base reports 100. Progress is posted only when the whole percent
                    // changes, so there are at most about 101 posts.
                    int percent = endUs > baseUs ? (int) ((timeUs - baseUs) * 100 / (endUs - baseUs)) : 100;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(listener, percent / 100f);
                    }
                }
                extractor.advance();
            }
            // started is still true here, so finally stops the muxer before release.
            if (!written || cancelled) {
                return false;
            }
            // started is cleared before stop(), so if stop() throws, finally does not stop the
            // muxer a second time.
            started = false;
            muxer.stop();
            return true;
        } finally {
            // The extractor is released on every path, including exceptions from setDataSource or
            // addTrack.
            extractor.release();
            if (muxer != null) {
                try {
                    if (started) {
                        muxer.stop();
                    }
                } catch (Exception e) {
                    // The cut has failed already; its file is deleted.
                    Logger.error("CutTask", e);
                }
                muxer.release();
            }
        }
    }

    private void postProgress(final CutTaskListener listener, final float progress) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    listener.onCutProgress(progress);
                }
            }
        });
    }
}
