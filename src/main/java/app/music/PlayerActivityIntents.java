/*
 * Builds what the player and list screens hand to Android and to the pager. The saved page-effect
 * index is read from MusicPreferences and mapped to one of thirteen transformers, which
 * createPageTransformer wraps in a PlayPageTransformer. Both shareMusic methods turn song paths
 * into stream URIs through getShareUri and start a send chooser with read permission granted,
 * showing a toast when anything throws. The remaining helpers keep no state: a set title chosen by
 * the set's id, and a size written into a view's layout params.
 */
package app.music;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import transform.PlayPageTransformer;
import util.SdkVersion;
import util.ToastUtil;
import viewpager.transform.BaseTransformer;
import viewpager.transform.FadeOutTransformer;
import viewpager.transform.HorizontalZoomTransformer;
import viewpager.transform.RotateXTransformer;
import viewpager.transform.RotateYCardTransformer;
import viewpager.transform.RotateYInvertTransformer;
import viewpager.transform.RotateYTransformer;
import viewpager.transform.ScaleDownTransformer;
import viewpager.transform.SlideTransformer;
import viewpager.transform.ZoomFadeTransformer;
import viewpager.transform.ZoomInSlideTransformer;
import viewpager.transform.ZoomOutSlideTransformer;
import viewpager.transform.ZoomOutTransformer;
import viewpager.transform.ZoomScaleTransformer;

/**
 * Helpers around the player screen: its launch intent, the play-page transition, sharing songs,
 * and small texts and sizes the music screens share.
 */
public final class PlayerActivityIntents {

    private PlayerActivityIntents() {
    }

    /**
     * Opens the player screen; NEW_TASK lets a service, widget or overlay use it too.
     */
    public static Intent createLaunchIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The transformer for the saved page effect. Index 0 (default) keeps the plain slide; 1..13
     * follow the order of PageEffectDialog.createEffectItems.
     */
    public static PlayPageTransformer createPageTransformer() {
        return new PlayPageTransformer(createEffect(MusicPreferences.getInstance().getPageEffectIndex()));
    }

    /**
     * Any index outside 1..13, such as a stale stored value, falls to default and yields null
     * rather than throwing.
     */
    private static BaseTransformer createEffect(int index) {
        switch (index) {
            case 1:
                return new SlideTransformer();
            case 2:
                return new FadeOutTransformer();
            case 3:
                return new ZoomOutTransformer();
            case 4:
                return new ZoomOutSlideTransformer();
            case 5:
                return new ZoomInSlideTransformer();
            case 6:
                return new ZoomFadeTransformer();
            case 7:
                return new ZoomScaleTransformer();
            case 8:
                return new ScaleDownTransformer();
            case 9:
                return new HorizontalZoomTransformer();
            case 10:
                return new RotateXTransformer();
            case 11:
                return new RotateYTransformer();
            case 12:
                return new RotateYInvertTransformer();
            case 13:
                return new RotateYCardTransformer();
            default:
                return null;
        }
    }

    public static void shareMusic(Context context, Music music) {
        // A song without a path shares nothing.
        if (music == null || TextUtils.isEmpty(music.getPath())) {
            return;
        }
        // Any exception while building the URI or starting the chooser shows share_failed instead
        // of crashing, for example FileProvider rejecting a path outside its configured roots or
        // no app being able to receive the send.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, getShareUri(context, music.getPath()));
            intent.setType("audio/*");
            // Without this grant the receiving app could not open the content URI that getShareUri
            // builds on Nougat and later.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
        } catch (Exception e) {
            ToastUtil.show(context, R.string.share_failed);
        }
    }

    /**
     * Songs with an empty path are skipped, and if none remain nothing is sent and no toast shows.
     * A null list or null element throws inside the try and ends in the share_failed toast.
     */
    public static void shareMusic(Context context, List<Music> musics) {
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            for (Music music : musics) {
                if (!TextUtils.isEmpty(music.getPath())) {
                    uris.add(getShareUri(context, music.getPath()));
                }
            }
            // Example: three songs, two with empty paths, leave one URI here and still go out as
            // ACTION_SEND_MULTIPLE; three with empty paths return silently.
            if (uris.isEmpty()) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType("audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
        } catch (Exception e) {
            ToastUtil.show(context, R.string.share_failed);
        }
    }

    private static Uri getShareUri(Context context, String path) {
        File file = new File(path);
        // From Android 7 a file: URI passed to another app throws FileUriExposedException, so a
        // content URI is made through the FileProvider whose authority is the file_provider_name
        // string; older versions share the plain file URI.
        if (SdkVersion.isAtLeastNougat()) {
            return FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Title of the "clear" action for a set whose songs can be cleared (playlists, favourites,
     * recently played, most played); empty for any other set.
     */
    public static String getMusicSetTitle(Context context, MusicSet musicSet) {
        int id = musicSet.getId();
        // Example: id 7 gives the clear title with the set's name filled in, as do -2 and -11; id
        // 0 or -5 gives the empty string.
        if (id > 0 || id == -2 || id == -11) {
            return context.getString(R.string.clear_set_title, musicSet.getName());
        }
        return "";
    }

    /**
     * The view must already have layout params, as after inflation into a parent, or
     * getLayoutParams returns null and this throws. Width and height take pixels or
     * MATCH_PARENT/WRAP_CONTENT; setLayoutParams then requests a layout so the new size shows.
     */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
