/*
 * Saves a crash report string as a text file in the public Documents folder, under the app's
 * package name and an error subfolder, named Crash_ plus the current time to the second. On the
 * MediaStore path, the row is first inserted as pending with an expiry a day ahead. The bytes are
 * then streamed in, and a final update clears both so the file becomes visible and permanent.
 */
package app.crashlog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import util.DateFormatUtils;
import util.FileUtils;
import util.IoUtils;
import util.Logger;
import util.ObjectUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public abstract class CrashLogger {
	public static void saveCrashLog(Context context, String content) {
		String savePath = Environment.getExternalStoragePublicDirectory("Documents").getAbsolutePath()
				+ "/" + context.getPackageName() + "/error/";
		long time = System.currentTimeMillis();
		String fileName = "Crash_" + DateFormatUtils.format(time, "yyyy_MM_dd_HH_mm_ss");
		File file = new File(savePath, fileName + ".txt");
		String path = file.getAbsolutePath();
		// Before Android 11 the file is written directly, afterwards through MediaStore.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			FileUtils.createFile(path, true);
			IoUtils.writeString(content, file, false);
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Files.FileColumns.TITLE, fileName);
		values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
		String relativePath = FileUtils.getRelativePath(path);
		// If getRelativePath returns a string equal to the full path, there is no relative path to
		// put in RELATIVE_PATH, so the method returns without writing anything.
		if (ObjectUtils.equals(path, relativePath)) return;
		values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, relativePath);
		values.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/plain");
		values.put(MediaStore.Files.FileColumns.SIZE, content.length());
		values.put(MediaStore.Files.FileColumns.DATE_ADDED, time);
		values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, time);
		// Pending rows carry an expiry so that MediaStore may discard the entry if the later
		// update never runs.
		values.put(MediaStore.Files.FileColumns.DATE_EXPIRES, time + DateUtils.DAY_IN_MILLIS);
		values.put(MediaStore.Files.FileColumns.IS_PENDING, 1);
		ContentResolver resolver = context.getContentResolver();
		Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
		// A null Uri means the insert failed, and the report is dropped silently.
		if (uri == null) return;
		ByteArrayInputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			outputStream = resolver.openOutputStream(uri);
			inputStream = new ByteArrayInputStream(content.getBytes());
			IoUtils.copy(inputStream, outputStream);
		} catch (IOException e) {
			Logger.error("IOUtil", e);
		} finally {
			IoUtils.closeQuietly(inputStream);
			IoUtils.closeQuietly(outputStream);
		}
		// The update sends only IS_PENDING and DATE_EXPIRES, so the other columns set at insert
		// keep their values.
		values.clear();
		values.put(MediaStore.Files.FileColumns.IS_PENDING, 0);
		values.putNull(MediaStore.Files.FileColumns.DATE_EXPIRES);
		resolver.update(uri, values, null, null);
	}
}
