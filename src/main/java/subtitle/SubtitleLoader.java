package subtitle;

import android.text.TextUtils;

import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;
import com.google.android.exoplayer2.text.ssa.SsaDecoder;
import com.google.android.exoplayer2.text.subrip.SubripDecoder;
import com.google.android.exoplayer2.text.ttml.TtmlDecoder;
import com.google.android.exoplayer2.text.webvtt.WebvttDecoder;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.LoadedSubtitle;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

import app.db.MediaDao;
import app.event.MainThreadBus;
import app.playback.PlayQueue;
import app.playback.VideoController;
import app.wrapper.MediaItemWrapper;
import executor.BackgroundExecutor;
import subtitleevent.SubtitleLoadEvent;
import util.Logger;
import util.MainHandler;

/**
 * Loads the subtitle file of a video off the main thread and posts the result as a
 * {@link SubtitleLoadEvent}. The item's subtitle path is kept in its title; when that is empty or
 * the file is gone, a subtitle file next to the video with the same base name is used. The file
 * is decoded with ExoPlayer's decoder for its extension (.srt, .ass/.ssa, .vtt, .ttml/.dfxp/.xml).
 */
public final class SubtitleLoader {

    /**
     * "xml" is accepted here and decoded as TTML, though SubtitleFileUtils does not move such
     * files with their video.
     */
    private static final String[] EXTENSIONS = {"srt", "ass", "ssa", "vtt", "ttml", "dfxp", "xml"};
    /** Largest subtitle file read, so a wrongly chosen file cannot exhaust memory. */
    private static final long MAX_SIZE = 8L * 1024 * 1024;
    /**
     * The longest wait for decoded output before the file counts as unreadable.
     */
    private static final long DECODE_TIMEOUT_MS = 10000L;

    private SubtitleLoader() {
    }

    /**
     * Clears the subtitle shown in view for item and loads item's subtitle in the background.
     */
    public static void load(MediaItem item, SubtitleView view) {
        if (view != null) {
            // Clears the previous subtitle first, so it is not shown over this item while loading.
            view.setSubtitle(item, null);
        }
        refresh(item);
    }

    /**
     * Loads item's subtitle again in the background and posts the result.
     */
    public static void refresh(final MediaItem item) {
        // A null item posts no event at all.
        if (item == null) {
            return;
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LoadedSubtitle subtitle = loadSubtitle(item);
                // Posted even when subtitle is null, so listeners learn that no subtitle was
                // found.
                MainThreadBus.getInstance().post(new SubtitleLoadEvent(item, subtitle));
            }
        });
    }

    /**
     * Makes the subtitle at subtitlePath the subtitle of the video at mediaPath, whether it plays
     * or not: its stored row and the queue's item take it, and a MediaItemWrapper tells the lists;
     * when that video is playing it shows at once. A null subtitlePath (failed download) changes
     * nothing.
     */
    public static void saveDownloaded(final String mediaPath, final String subtitlePath) {
        if (mediaPath == null || subtitlePath == null) {
            return;
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The database is read on the background thread; stored stays null when the video
                // has no row.
                final MediaItem stored = MediaDao.getMediaItem(mediaPath);
                if (stored != null) {
                    MediaDao.updateSubtitlePath(stored.getId(), subtitlePath);
                    stored.setSubtitlePath(subtitlePath);
                }
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        MediaItem current = VideoController.getInstance().getCurrentItem();
                        // Matched by path, because the playing item need not be the same object as
                        // stored.
                        if (mediaPath.equals(current.getPath())) {
                            // The stored offset and position start again at 0 with a new subtitle.
                            current.setSubtitlePath(subtitlePath);
                            current.setSubtitleOffset(0);
                            current.setSubtitlePosition(0);
                            refresh(current);
                        }
                        if (stored != null) {
                            // The queue's own copy of the item takes the new path through the
                            // PairAction.
                            VideoController.getInstance().replaceItem(stored, new PlayQueue.PairAction() {
                                @Override
                                public void accept(Object target, Object source) {
                                    ((MediaItem) target).setSubtitlePath(subtitlePath);
                                }
                            });
                            // Posted only when a stored row exists.
                            MainThreadBus.getInstance().post(MediaItemWrapper.create(stored));
                        }
                    }
                });
            }
        });
    }

    /**
     * The decoded subtitle of item, or null when it has none or it cannot be read.
     */
    private static LoadedSubtitle loadSubtitle(MediaItem item) {
        File file = findFile(item);
        if (file == null) {
            return null;
        }
        SimpleSubtitleDecoder decoder = createDecoder(getExtension(file.getName()));
        if (decoder == null) {
            return null;
        }
        try {
            byte[] data = readFile(file);
            SubtitleInputBuffer input = decoder.dequeueInputBuffer();
            // Grows the buffer to the whole file before put, which would otherwise overflow.
            input.ensureSpaceForWrite(data.length);
            input.data.put(data);
            // flip sets the limit to the bytes written, so the decoder reads exactly the file.
            input.flip();
            // The whole file is one sample at time 0, so cue times stay as the file gives them.
            input.timeUs = 0;
            input.subsampleOffsetUs = 0;
            decoder.queueInputBuffer(input);
            // The decoder works on its own thread, so output is polled every 5 ms until it appears
            // or 10 s pass.
            long deadline = System.currentTimeMillis() + DECODE_TIMEOUT_MS;
            SubtitleOutputBuffer output = decoder.dequeueOutputBuffer();
            while (output == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(5);
                output = decoder.dequeueOutputBuffer();
            }
            // A file that decodes to no cues is treated as no subtitle.
            if (output == null || output.getEventTimeCount() == 0) {
                return null;
            }
            return new LoadedSubtitle(file.getAbsolutePath(), output);
        } catch (Exception e) {
            Logger.error("SubtitleLoader", e);
            return null;
        } finally {
            // Released on every path, including failure and timeout.
            decoder.release();
        }
    }

    /**
     * The item's own subtitle file when it exists, else a file beside the video with the same
     * base name and a subtitle extension.
     */
    private static File findFile(MediaItem item) {
        String path = item.getSubtitlePath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // The item's own path is used only with a known extension; otherwise the search beside
            // the video runs.
            if (file.isFile() && Arrays.asList(EXTENSIONS).contains(getExtension(file.getName()))) {
                return file;
            }
        }
        String mediaPath = item.getPath();
        if (TextUtils.isEmpty(mediaPath)) {
            return null;
        }
        int dot = mediaPath.lastIndexOf('.');
        int slash = mediaPath.lastIndexOf('/');
        // "/v/clip.mkv" gives "/v/clip"; the first of "/v/clip.srt", "/v/clip.ass" and so on that
        // exists wins, in EXTENSIONS order.
        String base = dot > slash ? mediaPath.substring(0, dot) : mediaPath;
        for (String extension : EXTENSIONS) {
            File file = new File(base + "." + extension);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // No dot gives "", which no decoder matches. Lower-casing lets "CLIP.SRT" match.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static SimpleSubtitleDecoder createDecoder(String extension) {
        switch (extension) {
            case "srt":
                return new SubripDecoder();
            case "ass":
            case "ssa":
                return new SsaDecoder();
            case "vtt":
                return new WebvttDecoder();
            case "ttml":
            case "dfxp":
            case "xml":
                return new TtmlDecoder();
            default:
                // Null for unsupported extensions; loadSubtitle then returns null.
                return null;
        }
    }

    private static byte[] readFile(File file) throws IOException {
        long length = file.length();
        // Checked before allocating; at most 8 MiB, so the cast to int below cannot overflow.
        if (length > MAX_SIZE) {
            throw new IOException("Subtitle file too large: " + length);
        }
        byte[] data = new byte[(int) length];
        InputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                // A file that shrank after length() was read ends early; only the bytes read are
                // returned.
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            if (offset < data.length) {
                byte[] shorter = new byte[offset];
                System.arraycopy(data, 0, shorter, 0, offset);
                return shorter;
            }
            return data;
        } finally {
            in.close();
        }
    }
}
