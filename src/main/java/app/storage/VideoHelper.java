/*
 * Helpers for video screens: highlighting a search keyword, checking whether lock passwords and a
 * security question are stored, checking network state, deciding whether an item or folder set
 * matches what the player holds, and sharing one or several files through the system chooser. The
 * play checks read the current item from the VideoController singleton; when its id is -1 they
 * fall back to the first item of set -2 read through MediaDao. The lock checks read the
 * VideoPreferences singleton. Sharing turns each path into a file-provider URI on Nougat and
 * later, else a file URI.
 */
package app.storage;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.FileProvider;

import com.ezmusicplayer.demo.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import app.db.MediaDao;
import app.playback.VideoController;
import skin.Theme;
import util.FileUtils;
import util.ObjectUtils;
import util.SdkVersion;
import util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class VideoHelper {

    /**
     * Only the first match is coloured. The text is lowercased before searching but the keyword is
     * not, so the keyword must already be lower case to match; an empty keyword or no match
     * returns the text unchanged.
     */
    public static CharSequence highlightKeyword(String text, String keyword, int highlightColor) {
        if (ObjectUtils.isEmpty(keyword)) {
            return text;
        }
        int indexOf = text.toLowerCase().indexOf(keyword);
        if (indexOf < 0) {
            return text;
        }
        int length = keyword.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // For example, with text "My Video" and keyword "vid", the
        // span covers indices 3 to 6.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(highlightColor), indexOf, length + indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    public static boolean hasSafePassword() {
        // True when either the pattern or the number password is non-empty; unset passwords read
        // as null and count as empty.
        return !TextUtils.isEmpty(VideoPreferences.getInstance().getSafePatternPassword()) || !TextUtils.isEmpty(VideoPreferences.getInstance().getSafeNumberPassword());
    }

    public static boolean hasSecurityQuestion() {
        // Needs both a question and an answer; an unset question or answer counts as empty, so
        // either one missing gives false.
        return !TextUtils.isEmpty(VideoPreferences.getInstance().getSecurityQuestion()) && !TextUtils.isEmpty(VideoPreferences.getInstance().getSecurityAnswer());
    }

    public static boolean isNetworkConnected(Context context) {
        // The literal "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager != null) {
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                // Returns true at the first network reporting CONNECTED; a missing manager, a null
                // array or no connected entry gives false.
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches by path rather than by id, so another item pointing at the same file also counts as
     * playing.
     */
    public static boolean isPlayingItem(MediaItem mediaItem) {
        String twoPlayListItem;
        MediaItem currentItem = VideoController.getInstance().getCurrentItem();
        // At id -1 the path of the first item in set -2 is compared instead; if that set is
        // empty, the answer is false.
        if (currentItem.getId() == -1) {
            List<MediaItem> setItems = MediaDao.getSetItems(1, new MediaSet(-2), false);
            if (setItems.isEmpty()) {
                return false;
            }
            twoPlayListItem = setItems.get(0).getPath();
        } else {
            twoPlayListItem = currentItem.getPath();
        }
        return mediaItem.getPath().equals(twoPlayListItem);
    }

    /**
     * Matches a folder set by comparing its name with the parent folder name of the current or
     * fallback item's path, so two folders with the same name in different places both match.
     */
    public static boolean isPlayingSet(MediaSet mediaSet) {
        String twoPlayListItem;
        // Same -1 fallback as isPlayingItem; an empty set -2 gives false.
        if (VideoController.getInstance().getCurrentItem().getId() == -1) {
            List<MediaItem> setItems = MediaDao.getSetItems(1, new MediaSet(-2), false);
            if (setItems.isEmpty()) {
                return false;
            }
            twoPlayListItem = FileUtils.getParentName(setItems.get(0).getPath());
        } else {
            twoPlayListItem = FileUtils.getParentName(VideoController.getInstance().getCurrentItem().getPath());
        }
        return mediaSet.getName().equals(twoPlayListItem);
    }

    public static void ignoreClick(Theme theme, Object obj, View view) {
    }

    /**
     * A null item or an empty path returns without starting anything.
     */
    public static void shareMediaItem(Context context, MediaItem mediaItem) {
        if (mediaItem == null || TextUtils.isEmpty(mediaItem.getPath())) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri uri = null;
            if (SdkVersion.isAtLeastNougat()) {
                uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name),
                        new File(mediaItem.getPath()));
            }
            if (uri == null) {
                uri = Uri.fromFile(new File(mediaItem.getPath()));
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(mediaItem.isMusic() ? "audio/*" : "video/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
        } catch (Exception e) {
            ToastUtil.show(context, R.string.share_failed);
            e.printStackTrace();
        }
    }

    /**
     * Shares up to nine files in one ACTION_SEND_MULTIPLE chooser; items past the ninth are
     * dropped, and an empty list still opens the chooser with no streams.
     */
    public static void shareMediaItems(Context context, List<MediaItem> list) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList arrayList = new ArrayList();
            // the type stays audio only while no shared item is a video
            boolean allAudio = true;
            for (MediaItem mediaItem : list) {
                if (allAudio && mediaItem.isVideo()) {
                    allAudio = false;
                }
                Uri uri = null;
                if (SdkVersion.isAtLeastNougat()) {
                    uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name),
                            new File(mediaItem.getPath()));
                }
                if (uri == null) {
                    uri = Uri.fromFile(new File(mediaItem.getPath()));
                }
                arrayList.add(uri);
                // share at most 9 items
                if (arrayList.size() >= 9) {
                    break;
                }
            }
            // The raw list holds only Uri values, which are Parcelable as this extra requires.
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
            intent.setType(allAudio ? "audio/*" : "video/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
        } catch (Exception e) {
            ToastUtil.show(context, R.string.share_failed);
            e.printStackTrace();
        }
    }

}
