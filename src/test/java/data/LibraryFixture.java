package data;

import android.content.Context;

import app.music.MusicPreferences;
import org.robolectric.RuntimeEnvironment;
import scanner.MusicScanner;
import stubs.media.MediaStoreStub;
import util.AppHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the library tests share: an empty library and default scan filters, WAV files written
 * into a folder, the media provider stand-in over that folder, and a scan run to its end.
 */
public final class LibraryFixture {
    private LibraryFixture() {
    }

    /**
     * A new empty library for this test's application, with the default scan filters.
     */
    public static void resetLibrary() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        Field field = MusicDataManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        MusicDataManager previous = (MusicDataManager) field.get(null);
        if (previous != null) {
            previous.getDatabase().close();
        }
        field.set(null, null);
        context.deleteDatabase(MusicDatabase.NAME);
        MusicPreferences preferences = MusicPreferences.getInstance();
        preferences.setExcludeMusicBySize(true);
        preferences.setExcludeMusicSize(50 * 1024);
        preferences.setExcludeMusicByDuration(false);
        preferences.setExcludeMusicDuration(60000);
        preferences.setExcludeRingtone(false);
    }

    public static MediaStoreStub installMedia(File root) {
        return MediaStoreStub.install(root);
    }

    /**
     * Runs a full scan and waits until it is done: the scan runs on the database thread, which
     * takes tasks one after another.
     */
    public static void scan() throws InterruptedException {
        MusicScanner.getInstance().scan();
        CountDownLatch done = new CountDownLatch(1);
        BackgroundTask.execute(done::countDown);
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("the scan did not end");
        }
    }

    /**
     * A silent PCM WAV file of that length, 8-bit mono at 8000 Hz (8000 bytes a second), with
     * artist, album and genre in a LIST INFO chunk when given.
     */
    public static File wav(File dir, String name, int seconds, String artist, String album, String genre) throws IOException {
        return wav(dir, name, seconds, 8000, artist, album, genre);
    }

    public static File wav(File dir, String name, int seconds, int bytesPerSecond, String artist, String album, String genre)
            throws IOException {
        dir.mkdirs();
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write("INFO".getBytes(StandardCharsets.US_ASCII));
        infoEntry(info, "IART", artist);
        infoEntry(info, "IPRD", album);
        infoEntry(info, "IGNR", genre);
        byte[] list = info.toByteArray();
        int dataSize = seconds * bytesPerSecond;
        int channels = bytesPerSecond / 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        int32(out, 4 + (8 + 16) + (8 + list.length) + (8 + dataSize));
        out.write("WAVE".getBytes(StandardCharsets.US_ASCII));
        out.write("fmt ".getBytes(StandardCharsets.US_ASCII));
        int32(out, 16);
        int16(out, 1);
        int16(out, channels);
        int32(out, 8000);
        int32(out, bytesPerSecond);
        int16(out, channels);
        int16(out, 8);
        out.write("LIST".getBytes(StandardCharsets.US_ASCII));
        int32(out, list.length);
        out.write(list);
        out.write("data".getBytes(StandardCharsets.US_ASCII));
        int32(out, dataSize);
        byte[] silence = new byte[dataSize];
        java.util.Arrays.fill(silence, (byte) 0x80);
        out.write(silence);
        File file = new File(dir, name);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(out.toByteArray());
        }
        return file;
    }

    private static void infoEntry(ByteArrayOutputStream out, String id, String text) throws IOException {
        if (text == null) {
            return;
        }
        byte[] bytes = (text + "\u0000").getBytes(StandardCharsets.UTF_8);
        out.write(id.getBytes(StandardCharsets.US_ASCII));
        int32(out, bytes.length);
        out.write(bytes);
        if ((bytes.length & 1) != 0) {
            out.write(0);
        }
    }

    private static void int32(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    private static void int16(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }
}
