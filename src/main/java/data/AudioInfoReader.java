package data;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import util.Logger;

/**
 * Reads a track's bitrate and sample rate from its file: the audio track's format through
 * MediaExtractor, the bitrate from MediaMetadataRetriever when the format has none, and else
 * from the file size over the length. Values already known on the track are used as they are.
 */
public class AudioInfoReader {
    private static final String TAG = "AudioInfoReader";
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
            bitrate = (int) (music.getSize() * 8L * 1000L / music.getDuration());
        }
        return new int[]{Math.max(bitrate, 0), Math.max(sampleRate, 0)};
    }

    private static int readBitrate(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (Exception e) {
            Logger.error(TAG, e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }
}
