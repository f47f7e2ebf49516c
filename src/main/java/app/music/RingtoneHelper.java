/*
 * Makes a song the default phone ringtone by flagging its MediaStore row and pointing
 * RingtoneManager at its content URI. On Android M and later without write-settings permission,
 * setAsRingtone stores the song id and opens the system settings screen; resumePendingRingtone
 * later applies it once permission is granted. The work runs on BackgroundExecutor and ends with a
 * success or failure toast.
 */
package app.music;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;

import executor.BackgroundExecutor;
import util.AppHolder;
import util.Logger;
import util.SdkVersion;
import util.ToastUtil;

/**
 * 设置铃声
 */
public abstract class RingtoneHelper {
	/**
	 * Id of the song waiting for write-settings permission; 0 means none, so a song with id 0
	 * cannot be queued.
	 */
	private static int pendingRingtoneId;

	private static void applyRingtone(final int id) {
		// Cleared before the work starts, so a later resumePendingRingtone does not apply the same
		// song again.
		pendingRingtoneId = 0;
		final Context context = AppHolder.getInstance().getApplication();
		if (context == null) {
			return;
		}
		BackgroundExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
					context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
							MediaStore.Audio.AudioColumns._ID + "=?", new String[]{String.valueOf(id)});
					Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					// The URI is the external audio collection with the id appended; any exception
					// from the row update or from this call shows the failure toast instead.
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
					ToastUtil.show(context, R.string.dlg_ringtone_success);
				} catch (Exception e) {
					if (Logger.enabled) {
						e.printStackTrace();
					}
					ToastUtil.show(context, R.string.dlg_ringtone_failed);
				}
			}
		});
	}

	public static void setAsRingtone(Activity activity, Music music) {
		if (SdkVersion.isAtLeastM()) {
			if (!Settings.System.canWrite(activity)) {
				try {
					pendingRingtoneId = music.getId();
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + activity.getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivityForResult(intent, 19263);
				} catch (Exception e) {
					if (Logger.enabled) {
						e.printStackTrace();
					}
					// The settings screen could not be opened, so nothing is left pending.
					pendingRingtoneId = 0;
					ToastUtil.show(activity, R.string.dlg_ringtone_failed);
					return;
				}
			} else {
				applyRingtone(music.getId());
			}
		} else {
			applyRingtone(music.getId());
		}
	}

	public static void resumePendingRingtone() {
		if (Logger.enabled) {
			Log.i("RingtoneHelper", "handleRingtoneRequest");
		}
		Application application = AppHolder.getInstance().getApplication();
		// If permission is still missing, the id stays pending, so a later call can still apply
		// it.
		if (pendingRingtoneId != 0 && SdkVersion.isAtLeastM()) {
			if (application != null && Settings.System.canWrite(application)) {
				applyRingtone(pendingRingtoneId);
			}
		}
	}
}
