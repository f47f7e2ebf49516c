package data;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import replaygain.ReplayGainInfo;

import util.Logger;

import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * Reads a track's bitrate and sample rate from its file: the audio track's format through
 * MediaExtractor, the bitrate from MediaMetadataRetriever when the format has none, and else
 * from the file size over the length. Values already known on the track are used as they are.
 * Also reads a file's ReplayGain tags.
 */
public class AudioInfoReader {
    private static final String TAG = "AudioInfoReader";
    /**
     * Created eagerly when the class loads; the object holds no state.
     */
    private static final AudioInfoReader INSTANCE = new AudioInfoReader();

    private AudioInfoReader() {
    }

    public static AudioInfoReader getInstance() {
        return INSTANCE;
    }

    /**
     * {bitrate in bits per second, sample rate in Hz}; 0 for what could not be read. Blocks on
     * the file, so it runs off the main thread.
     */
    public int[] readInfo(Music music) {
        int bitrate = music.getBitrate();
        int sampleRate = music.getSampleRate();
        String path = music.getPath();
        // When both values are already known, or there is no path to read, the file is not opened.
        if ((bitrate > 0 && sampleRate > 0) || TextUtils.isEmpty(path)) {
            return new int[]{bitrate, sampleRate};
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("audio/")) {
                    continue;
                }
                if (sampleRate <= 0 && format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
                if (bitrate <= 0 && format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                }
                // Only the first audio track is read.
                break;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            extractor.release();
        }
        if (bitrate <= 0) {
            bitrate = readBitrate(path);
        }
        if (bitrate <= 0 && music.getDuration() > 0 && music.getSize() > 0) {
            // Bytes times 8 bits times 1000 ms, divided by the duration in ms, gives bits per
            // second. Example: 4,000,000 bytes over 200,000 ms gives 160,000 bps. The 8L keeps the
            // product in long arithmetic.
            bitrate = (int) (music.getSize() * 8L * 1000L / music.getDuration());
        }
        // Any negative value read from the file or the track is reported as 0.
        return new int[]{Math.max(bitrate, 0), Math.max(sampleRate, 0)};
    }

    private static int readBitrate(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            // A bitrate that is not an integer throws NumberFormatException, which is caught below
            // and gives 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (Exception e) {
            Logger.error(TAG, e);
            return 0;
        } finally {
            // release() is wrapped so that an exception from it cannot replace the value already
            // being returned.
            try {
                retriever.release();
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    /**
     * ReplayGain values from the tags of the file at path: ID3v2 TXXX frames, Vorbis comments
     * (FLAC, Ogg) and APE tags all store them as "REPLAYGAIN_TRACK_GAIN" and the like followed by
     * the value, so the head and the tail of the file are searched for those names. Values not
     * found are NaN. Blocks on the file.
     */
    public static ReplayGainInfo readReplayGain(String path) {
        String text = "";
        if (!TextUtils.isEmpty(path)) {
            try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
                long length = file.length();
                // The head is up to 512 KiB and the tail up to 128 KiB, taken from the bytes after
                // the head, so the two never overlap. A 600 KiB file reads a 512 KiB head and an
                // 88 KiB tail. A file of 512 KiB or less is read once, with no tail.
                int head = (int) Math.min(length, 512 * 1024);
                int tail = (int) Math.min(length - head, 128 * 1024);
                byte[] bytes = new byte[head + tail];
                file.readFully(bytes, 0, head);
                if (tail > 0) {
                    file.seek(length - tail);
                    file.readFully(bytes, head, tail);
                }
                text = tagText(bytes);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
        return new ReplayGainInfo(tagValue(text, "replaygain_track_gain"), tagValue(text, "replaygain_track_peak"),
                tagValue(text, "replaygain_album_gain"), tagValue(text, "replaygain_album_peak"));
    }

    /**
     * The bytes as lower-case ASCII with zero bytes dropped, so UTF-16 text reads like ASCII too;
     * other bytes become spaces.
     */
    private static String tagText(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            if (b == 0) {
                continue;
            }
            // Java bytes are signed, so any byte above 127 is negative and becomes a space; only
            // ASCII passes through.
            builder.append(b > 0 ? (char) b : ' ');
        }
        // Lower-cased so that tag names in any case match the lower-case names searched for.
        return builder.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * The number written right after the tag name, e.g. "-6.48 dB" gives -6.48; NaN if absent.
     */
    private static float tagValue(String text, String name) {
        int index = text.indexOf(name);
        if (index < 0) {
            return Float.NaN;
        }
        int start = index + name.length();
        // The number must begin within 8 characters after the name. Separators such as "=", quotes
        // or leftover frame bytes are skipped on the way.
        int limit = Math.min(text.length(), start + 8);
        while (start < limit && "+-.0123456789".indexOf(text.charAt(start)) < 0) {
            start++;
        }
        int end = start;
        // At most 16 number characters are taken.
        while (end < text.length() && end - start < 16 && "+-.0123456789".indexOf(text.charAt(end)) >= 0) {
            end++;
        }
        try {
            // A run such as "+-" or "1.2.3" does not parse and gives NaN.
            return end > start ? Float.parseFloat(text.substring(start, end)) : Float.NaN;
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }
}
