package util;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream and file helpers: reading and writing whole files as UTF-8 text, copying streams, and
 * closing resources without letting a failure escape.
 */
public final class IoUtils {
    private static final String TAG = "IoUtils";

    private IoUtils() {
    }

    /**
     * Closes the resource if it is not null; a failure to close is only logged.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Catches Exception, not Error, so only ordinary close failures are swallowed.
        try {
            closeable.close();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Ends the transaction of the database if it is not null; a failure is only logged.
     */
    public static void endTransaction(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        try {
            // Without an earlier setTransactionSuccessful, the transaction's changes are rolled
            // back here.
            db.endTransaction();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Copies everything from in to out and flushes out. Neither stream is closed.
     *
     * @return the number of bytes copied
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // A long, so copies over 2 GB are still counted correctly.
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        // Flushes because out may buffer; closing stays with the caller.
        out.flush();
        return total;
    }

    /**
     * Reads the whole file as UTF-8 text.
     *
     * @return the text, or null if the file cannot be read (the failure is logged)
     */
    public static String readString(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Holds the whole file in memory; this byte stream needs no closing.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file also ends here, as FileNotFoundException.
            Logger.error(TAG, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes the text to the file as UTF-8, appending or replacing the content.
     *
     * @return true if the text was written; a failure is logged
     */
    public static boolean writeString(String text, File file, boolean append) {
        OutputStream out = null;
        try {
            // With append false, an existing file is truncated before writing.
            out = new FileOutputStream(file, append);
            // text must not be null; that failure is not caught here.
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }
}
