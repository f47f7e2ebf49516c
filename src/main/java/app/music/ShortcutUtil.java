/*
 * Manages launcher shortcuts and the intents they deliver. One path publishes four fixed dynamic
 * shortcuts that point at the shortcut launcher activity. A second path pins a home-screen
 * shortcut for a music set: it first checks the shortcut permission, then loads a cover, falling
 * back to a rendered default, and packs the set as JSON into the intent. When the app is started,
 * `handleShortcutIntent` routes send intents, pinned-shortcut intents and data URIs either to the
 * launcher activity or into playback. `isActionMatched` applies similar guards without acting on
 * the intent.
 */
package app.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import cache.AlertDialog;
import cache.AlertDialogWrapper;
import data.MusicDataManager;
import app.image.CoverLoader;
import app.image.CoverResolver;
import app.image.CoverTarget;
import app.storage.VideoPlayUtils;
import app.player4.AudioController;
import permission.PermissionRequester;
import permission.ShortcutState;
import util.FileUtils;
import util.Logger;
import util.MusicFileChecker;
import util.ScreenUtil;
import util.SdkVersion;
import util.ToastUtil;
import scanner.MusicScanner;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import res.DrawableLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class ShortcutUtil {

    /**
     * Does nothing below API 25 (N_MR1). When shortcuts already exist and the first one targets
     * the launcher activity, the existing set is kept. Otherwise all dynamic shortcuts are cleared
     * and the four below are published. Any exception is logged and swallowed.
     */
    public static void createShortcuts(Context context) {
        if (!SdkVersion.isAtLeast(Build.VERSION_CODES.N_MR1)) {
            return;
        }
        try {
            List<ShortcutInfoCompat> shortcutInfoList = ShortcutManagerCompat.getDynamicShortcuts(context);
            if (!shortcutInfoList.isEmpty()) {
                // Only the first existing shortcut is inspected, as a marker that this method's
                // own set is already installed.
                ComponentName componentName = shortcutInfoList.get(0).getIntent().getComponent();
                if (componentName != null && ActivityShortcutLauncher.class.getName().equals(componentName.getClassName())) {
                    return;
                }
                ShortcutManagerCompat.removeAllDynamicShortcuts(context);
            }
            shortcutInfoList = new ArrayList<>(4);
            // Shuffle and continue-play shortcuts clear the task before launching; recently-added
            // and search shortcuts set no flags.
            shortcutInfoList.add(new ShortcutInfoCompat.Builder(context, "shortcut_shuffle_all")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_shuffle_all))
                    .setShortLabel(context.getString(R.string.shortcut_shuffle_all))
                    .setLongLabel(context.getString(R.string.shortcut_shuffle_all))
                    .setIntent(new Intent(context, ActivityShortcutLauncher.class)
                            .setAction("com.prisario.music.ACTION_SHUFFLE")
                            .putExtra("hideEnterAd", true)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    .build());
            shortcutInfoList.add(new ShortcutInfoCompat.Builder(context, "shortcut_continue_play")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_continue_play))
                    .setShortLabel(context.getString(R.string.shortcut_continue_play))
                    .setLongLabel(context.getString(R.string.shortcut_continue_play))
                    .setIntent(new Intent(context, ActivityShortcutLauncher.class)
                            .setAction("com.prisario.music.ACTION_PLAY")
                            .putExtra("hideEnterAd", true)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    .build());
            shortcutInfoList.add(new ShortcutInfoCompat.Builder(context, "shortcut_recent_added")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_recent_added))
                    .setShortLabel(context.getString(R.string.shortcut_recent_added))
                    .setLongLabel(context.getString(R.string.shortcut_recent_added))
                    .setIntent(new Intent(context, ActivityShortcutLauncher.class)
                            .setAction("com.prisario.music.ACTION_RECENT_ADDED")
                            .putExtra("hideEnterAd", true))
                    .build());
            shortcutInfoList.add(new ShortcutInfoCompat.Builder(context, "shortcut_search_songs")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_search_songs))
                    .setShortLabel(context.getString(R.string.shortcut_search_songs))
                    .setLongLabel(context.getString(R.string.shortcut_search_songs))
                    .setIntent(new Intent(context, ActivityShortcutLauncher.class)
                            .setAction("com.prisario.music.ACTION_SEARCH")
                            .putExtra("hideEnterAd", true))
                    .build());
            ShortcutManagerCompat.setDynamicShortcuts(context, shortcutInfoList);
        } catch (Exception e) {
            Logger.error("ShortcutUtil", e);
        }
    }

    /**
     * Either shows the permission dialog or starts loading the set's cover at one fifth of the
     * screen width.
     */
    public static void addToHomeScreen(Activity activity, final MusicSet musicSet) {
        if (Logger.enabled) {
            Log.e("ShortcutUtil", "addToHomeScreen:" + musicSet.getName());
        }
        final PermissionRequester requester = PermissionRequester.getInstance();
        // Denied always shows the permission dialog. Unknown shows it only while the stored
        // shortcut-permission preference is still true, and pressing the positive button sets that
        // preference to false.
        final ShortcutState state = requester.checkState(activity, PermissionRequester.TYPE_SHORTCUT);
        if (state.getStatus() == ShortcutState.STATUS_DENIED
                || (state.getStatus() == ShortcutState.STATUS_UNKNOWN &&
                MusicPreferences.getInstance().isShortcutPermission())) {
            showPermissionDialog(activity, requester, state);
        } else {
            final int size = ScreenUtil.getScreenWidth(activity) / 5;
            CoverTarget coverTarget = new CoverTarget(musicSet);
            CoverLoader.load(activity.getApplicationContext(), coverTarget, musicSet, size);
        }
    }

    /**
     * Falls back to the set's default cover, drawn at one fifth of the screen width, when no
     * bitmap is given. It shows a failure toast if neither is available or if the launcher refuses
     * the pin request.
     */
    public static void pinShortcut(Context context, MusicSet musicSet, Bitmap bitmap) {
        if (bitmap == null) {
            final int size = ScreenUtil.getScreenWidth(context) / 5;
            bitmap = renderIcon(context, CoverResolver.getDefaultCover(musicSet.getId()), size);
        }
        if (bitmap == null) {
            ToastUtil.show(context, R.string.failed);
            return;
        }
        IconCompat icon = IconCompat.createWithBitmap(bitmap);
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("hideEnterAd", true);
        intent.putExtra("extra_type", "music_set");
        intent.putExtra("extra_data", MusicSetUtil.musicSetToJson(musicSet));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            // For sets with id -6 the name holds a path, so only its file-name part is used as the
            // label.
            String title = musicSet.getId() == -6 ? FileUtils.getFileName(musicSet.getName()) : musicSet.getName();
            intent.setAction("com.prisario.music.ACTION_SHORTCUT");
            // The shortcut id joins id, name and description: id 12, name "Rock" and description
            // "x" give "music_set12Rockx". Pinning the same set again therefore reuses one id.
            if (!ShortcutManagerCompat.requestPinShortcut(context, new ShortcutInfoCompat.Builder(context,
                            "music_set" + musicSet.getId() + musicSet.getName() + musicSet.getDes())
                            .setIcon(icon)
                            .setShortLabel(title)
                            .setIntent(intent)
                    .build(), null)) {
                ToastUtil.show(context, R.string.failed);
            }
        } catch (Exception e) {
            Logger.error("ShortcutUtil", e);
        }
    }

    /**
     * Draws a drawable resource onto a square RGB_565 bitmap over a dark background. Exceptions
     * and OutOfMemoryError are logged. The result is null if the bitmap could not be created, and
     * may be only partly drawn if a later step failed.
     */
    private static Bitmap renderIcon(Context context, int coverRes, int size) {
        Bitmap bm = null;
        try {
            bm = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            final Drawable coverDrawable = DrawableLoader.getDrawable(context, coverRes);
            coverDrawable.setBounds(0, 0, size, size);

            final Canvas canvas = new Canvas(bm);
            canvas.drawColor(0xff252525);
            coverDrawable.draw(canvas);
        } catch (Exception e) {
            Logger.error("ShortcutUtil", e);
        } catch (OutOfMemoryError e) {
            Logger.error("ShortcutUtil", e);
        }
        return bm;
    }

    /**
     * Returns true when the intent was recognised and routed. Intents relaunched from the recents
     * screen are rejected, so reopening the app from recents does not replay a share or shortcut.
     */
    public static boolean handleShortcutIntent(BaseActivity baseActivity, Intent intent, boolean hideAds) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        if (Logger.enabled) {
            Log.e("ShortcutUtil", "handleShortcutIntent action:" + intent.getAction() + " data:" + intent.getData());
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            if (Logger.enabled) {
                Log.e("ShortcutUtil", "handleShortcutIntent error: Start from recent");
            }
            return false;
        }
        switch (intent.getAction()) {
            // A share with no stream URI is still reported as handled.
            case Intent.ACTION_SEND:
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    playFromUri(baseActivity, uri, hideAds);
                }
                break;
            // Pinned shortcuts from `pinShortcut` arrive here, and their type and JSON are passed
            // to the launcher activity unchanged; if either extra is missing, nothing happens but
            // true is still returned.
            case "com.prisario.music.ACTION_SHORTCUT":
                String dataType = intent.getStringExtra("extra_type");
                String data = intent.getStringExtra("extra_data");
                Log.d("TAG", "handleShortcutIntent: "+data);
                if (dataType != null && data != null) {
                    ActivityShortcutLauncher.start(baseActivity, dataType, data);
                }
                break;
            default:
                // Any other action is only handled when it carries a data URI.
                if (intent.getData() == null) {
                    return false;
                }
                playFromUri(baseActivity, intent.getData(), hideAds);
                break;
        }
        return true;
    }

    /**
     * Resolves the URI to a file path. A path that passes `MusicFileChecker` is played as a single
     * video when the context is an activity, and the activity is finished if `hideAds` is set. A
     * path that does not pass is played from the tracks set. It is played by its library id when
     * found; otherwise the file is media-scanned first, and playback happens in the scan callback.
     * Only an unresolvable path returns false.
     */
    private static boolean playFromUri(final Context context, Uri uri, boolean hideAds) {
        final String path = UriPathResolver.resolve(context, uri);
        if (Logger.enabled) {
            Log.e("ShortcutUtil", "Intent path:" + path);
        }
        if (path != null && MusicFileChecker.isSupported(path)) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                VideoPlayUtils.playSingleVideo(activity, path);
                if (hideAds) activity.finish();
            }
            return true;
        } else {
            if (path == null) {
                ToastUtil.show(context, R.string.music_not_scanned);
                return false;
            } else {
                int musicId = MusicDataManager.getInstance().getMusicIdByPath(path);
                // An id of -1 means the path is not in the music library yet.
                if (musicId == -1) {
                    // scan file
                    MediaScannerConnection.scanFile(context, new String[]{path},
                            new String[]{"audio/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, final Uri uri) {
                                    // This callback runs after the scan finishes; if the scanned
                                    // URI yields no track, the user gets the same toast as for an
                                    // unresolved path.
                                    Music music = MusicScanner.getInstance().scanUri(context, uri);
                                    if (music != null) {
                                        AudioController.getInstance().setMusicWithList(MusicSetUtil.createTracksSet(context),
                                                null, music, 5);
                                    } else {
                                        ToastUtil.show(context, R.string.music_not_scanned);
                                    }
                                }
                            });
                } else {
                    AudioController.getInstance().setMusicWithList(MusicSetUtil.createTracksSet(context),
                            null, new Music(musicId), 5);
                }
                return true;
            }
        }
    }

    /**
     * Uses the same null and recents guards as `handleShortcutIntent`, but only send actions or
     * intents with a data URI match. Pinned-shortcut intents built by `pinShortcut` set no data,
     * so they do not match here.
     */
    public static boolean isActionMatched(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            if (Logger.enabled) {
                Log.e("ShortcutUtil", "isActionMatched error: Start from recent");
            }
            return false;
        }
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            return true;
        }
        return intent.getData() != null;
    }

    /**
     * The positive button asks for the permission and sets the stored preference to false, so an
     * Unknown state no longer reopens this dialog. It also dismisses every open dialog wrapper.
     * The cancel button has no listener here.
     */
    private static void showPermissionDialog(Activity activity, PermissionRequester requester, ShortcutState state) {
        AlertDialog.AlertDialogBuilder builder = DialogFactory.createAlertBuilder(activity);
        builder.title = activity.getString(R.string.permission_title);
        builder.message = activity.getString(R.string.permission_shortcut, state.getName());
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requester.request(activity, state);
                MusicPreferences.getInstance().setShortcutPermission(false);
                AlertDialogWrapper.dismissAll();
            }
        };
        AlertDialog.show(activity, builder);
    }


}
