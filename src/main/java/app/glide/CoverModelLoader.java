package app.glide;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.util.ByteBufferUtil;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import data.MusicDataManager;

/**
 * Glide model loader for covers that are not plain image paths. A track's cache key
 * ("audio://[path];[title];[album];[artist];", see ImageUtils.getMusicCacheKey) gives the picture
 * embedded in the audio file. A MusicSet gives the artwork chosen for it, or else the artwork of
 * its first track.
 */
public class CoverModelLoader<Model> implements ModelLoader<Model, ByteBuffer> {
    private static final String AUDIO_SCHEME = "audio://";

    @Override
    public LoadData<ByteBuffer> buildLoadData(Model model, int width, int height, Options options) {
        // The key, not the model, decides cache hits; a set's key includes its chosen artwork
        // path.
        return new LoadData<>(new ObjectKey(getKey(model)), new CoverFetcher(model));
    }

    @Override
    public boolean handles(Model model) {
        // Only Strings with the audio scheme are taken; other Strings are left to Glide's other
        // loaders.
        return model instanceof MusicSet
                || (model instanceof String && ((String) model).startsWith(AUDIO_SCHEME));
    }

    private static String getKey(Object model) {
        if (model instanceof MusicSet) {
            MusicSet set = (MusicSet) model;
            // The chosen artwork is part of the key, so picking new artwork is not served from
            // the cache of the old one.
            return "set://[" + set.getId() + "];[" + set.getName() + "];[" + set.getAlbumNetPath() + "];";
        }
        // A track key already names the path, title, album and artist, so it serves as its own
        // key.
        return (String) model;
    }

    /**
     * The audio file path held in a track key: the text between "audio://[" and the first "];".
     */
    private static String getAudioPath(String key) {
        int start = AUDIO_SCHEME.length() + 1;
        int end = key.indexOf("];", start);
        // With no "];" the rest of the key is taken as the path.
        return end < 0 ? key.substring(start) : key.substring(start, end);
    }

    /**
     * Sources are tried in order: the set's artwork file, the first track's artwork file, then the
     * first track's embedded picture. Null when none of them gives a cover.
     */
    private static ByteBuffer readSetCover(MusicSet set) throws IOException {
        ByteBuffer buffer = readFile(set.getAlbumNetPath());
        if (buffer != null) {
            return buffer;
        }
        // The set's tracks are read only when the chosen artwork file gives nothing.
        List<Music> musics = MusicDataManager.getInstance().getMusicList(set);
        if (musics == null || musics.isEmpty()) {
            return null;
        }
        Music music = musics.get(0);
        buffer = readFile(music.getArtwork());
        return buffer != null ? buffer : readEmbeddedPicture(music.getPath());
    }

    private static ByteBuffer readFile(String path) throws IOException {
        // An empty path, or a path that is not a regular file, gives null rather than an error, so
        // the caller tries the next source.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return ByteBufferUtil.fromFile(new File(path));
    }

    private static ByteBuffer readEmbeddedPicture(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // A new retriever is made for each read, and finally releases it on every path.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            return picture == null ? null : ByteBuffer.wrap(picture);
        } catch (RuntimeException e) {
            // setDataSource throws for a missing or unreadable file.
            throw new IOException("Cannot read " + path, e);
        } finally {
            retriever.release();
        }
    }

    /**
     * Reads the cover on Glide's source thread; a model without any cover fails the load, so the
     * request shows its error drawable.
     */
    private static class CoverFetcher implements DataFetcher<ByteBuffer> {
        private final Object model;

        CoverFetcher(Object model) {
            this.model = model;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super ByteBuffer> callback) {
            try {
                // Any model that is not a MusicSet is a track key, since handles accepts nothing
                // else.
                ByteBuffer data = model instanceof MusicSet
                        ? readSetCover((MusicSet) model)
                        : readEmbeddedPicture(getAudioPath((String) model));
                if (data == null) {
                    callback.onLoadFailed(new FileNotFoundException("No cover for " + getKey(model)));
                } else {
                    callback.onDataReady(data);
                }
            } catch (Exception e) {
                // IOExceptions and runtime errors alike fail the load rather than escape Glide's
                // thread.
                callback.onLoadFailed(e);
            }
        }

        /**
         * Nothing stays open between loads, because the retriever is released inside loadData.
         */
        @Override
        public void cleanup() {
        }

        /**
         * A read that has already started runs to its end.
         */
        @Override
        public void cancel() {
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataSource getDataSource() {
            // Covers are read from local files.
            return DataSource.LOCAL;
        }
    }

    /**
     * There is one factory per model type, and each one builds a stateless loader.
     */
    public static class Factory<Model> implements ModelLoaderFactory<Model, ByteBuffer> {

        @Override
        public ModelLoader<Model, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
            return new CoverModelLoader<>();
        }

        /**
         * There is nothing to release, because the loaders hold no state.
         */
        @Override
        public void teardown() {
        }
    }
}
