/*
 * Lets the user replace the artwork of a song or of a set of songs, then writes the chosen image
 * back. createContentView reads the ArtworkRequest from the arguments and wires the option views.
 * For a song request it also starts a background lookup of a set artwork path, and an extra option
 * appears once that path resolves. Choosing reset or that artwork calls applyArtwork at once,
 * while a web search or a gallery pick first stores the request in DialogDataStore, because the
 * result arrives later through the static handleActivityResult. applyArtwork either persists the
 * path through updateAlbumData, which also deletes an old file nothing uses, or only broadcasts an
 * ArtworkChangedEvent.
 */
package app.dialog3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityArtworkSearch;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import app.dialog2.ThemedDialogSheet;
import app.glide.ImageUtils;
import data.BackgroundTask;
import data.MusicDataManager;
import executor.BackgroundExecutor;
import app.player4.AudioController;
import app.player4.DurationFormatter;
import skin.Theme;
import util.ColorUtils;
import util.DialogDataStore;
import util.DrawableUtils;
import util.FileUtils;
import util.Logger;
import util.ScreenUtil;
import util.ViewUtils;

import java.io.File;
import java.util.ArrayList;

public class AlbumArtworkDialog extends ThemedDialogSheet implements View.OnClickListener {
    /**
     * Key used both for the fragment argument holding the request and for the DialogDataStore
     * entry that stays available while another activity is open.
     */
    private static final String KEY_ARTWORK_REQUEST = "KEY_ARTWORK_REQUEST";
    /**
     * Tag passed to loadInBackground so that loadData and onDataLoaded can tell the album artwork
     * lookup apart from other loads handled by the base class.
     */
    private static final String LOAD_ALBUM_ARTWORK = "LOAD_ALBUM_ARTWORK";

    private ArtworkRequest artworkRequest;
    private View albumArtworkButton;
    /**
     * Result of the background lookup; while it is null the album artwork option stays hidden.
     */
    private String albumArtworkPath;
    private ImageView applyAllCheckbox;

    // Request codes: 10 = image picked from the gallery, 11 and 12 = cropped results
    public static void handleActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        // A gallery pick applies nothing yet: the picked image goes to the cropper under request
        // code 11, and only the crop result reaches applyArtwork.
        if (requestCode == 10) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            // runOnUiThread runs the block at once if already on the UI thread and posts it there
            // otherwise, so the crop screen is always started from the UI thread.
            context.runOnUiThread(() -> {
                int w = ScreenUtil.getScreenWidth(context);
                com.prisario.crop.CropRequest.Options options = new com.prisario.crop.CropRequest.Options();
                options.setStatusBarHeight(ScreenUtil.getStatusBarHeight(context));
                // Crops to a square whose side is capped at the screen width, e.g. at most 1080 x
                // 1080 on a 1080-pixel-wide screen, and writes the output to a new media file.
                com.prisario.crop.CropRequest.create(
                                data.getData(),
                                Uri.fromFile(ImageUtils.createMediaFile(false)))
                        .setAspectRatio(1, 1)
                        .setMaxSize(w, w)
                        .setOptions(options)
                        .start(context, 11);
            });

        } else if (requestCode == 11 || requestCode == 12) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = com.prisario.crop.CropRequest.getResultUri(data);
                if (uri != null) {
                    // If the store has no request, applyArtwork receives null and returns without
                    // changing anything.
                    applyArtwork((ArtworkRequest) DialogDataStore.get(KEY_ARTWORK_REQUEST, true), uri.getPath());
                    // Only for code 12, the code onClick uses for the artwork search, is the
                    // receiving activity finished after applying; a gallery crop under 11 leaves
                    // it open.
                    if (requestCode == 12) {
                        context.finish();
                    }
                }
            }
        }
    }

    /**
     * A null newPath is accepted and passed on unchanged; the reset option relies on this to clear
     * the artwork.
     */
    public static void applyArtwork(ArtworkRequest imageRequest, String newPath) {
        if (imageRequest == null) {
            return;
        }
        if (imageRequest.isStored()) {
            // updateAlbumData does data and file work, so a call made on the main thread is moved
            // onto BackgroundTask, while a call already off the main thread runs inline.
            if (BackgroundExecutor.isMainThread()) {
                BackgroundTask.execute(() -> updateAlbumData(imageRequest, newPath));
            } else {
                updateAlbumData(imageRequest, newPath);
            }
        } else {
            // Requests that are not stored change no data here; the controller's listeners only
            // receive an event carrying the request and the new path.
            AudioController.getInstance().notifyListeners(new event.ArtworkChangedEvent(imageRequest, newPath));
        }
    }

    private static void updateAlbumData(ArtworkRequest imageRequest, String newPath) {
        if (Logger.enabled) {
            Log.e("DialogManageArtwork", "updateAlbumData :" + newPath);
        }
        // Read before the updates below so it can still be checked afterwards when deciding
        // whether its file may be deleted.
        String oldPath = imageRequest.getOldArtworkPath();
        if (imageRequest.isMusic()) {
            MusicArtworkRequest request = (MusicArtworkRequest) imageRequest;
            Music music = request.getMusic();
            MusicDataManager.getInstance().updateMusicArtwork(music, newPath);
            AudioController.getInstance().updateMusicAlbum(music.getId(), newPath);
        } else if (imageRequest.isMusicSet()) {
            MusicSetArtworkRequest request = (MusicSetArtworkRequest) imageRequest;
            MusicSet set = request.getMusicSet();
            // The apply-all flag is handed to the data layer; afterwards the controller gets
            // either the set's whole song list with the new path or, without apply-all, only a
            // data-changed notice.
            MusicDataManager.getInstance().updateSetArtwork(set, newPath, request.isApplyAll());
            if (request.isApplyAll()) {
                ArrayList list = MusicDataManager.getInstance().getMusicList(set);
                AudioController.getInstance().updateMusicSetAlbum(list, newPath);
            } else {
                AudioController.getInstance().notifyDataChanged();
            }
        }
        // Delete the previous artwork file once nothing refers to it anymore
        if (oldPath != null && !MusicDataManager.getInstance().isArtworkUsed(oldPath)) {
            FileUtils.delete(new File(oldPath));
        }
    }

    /**
     * The request is kept as a Parcelable argument, so it is restored with the fragment's
     * arguments when the fragment is recreated.
     */
    public static AlbumArtworkDialog newInstance(ArtworkRequest request) {
        AlbumArtworkDialog fragment = new AlbumArtworkDialog();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ARTWORK_REQUEST, request);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Object loadData(Object extra) {
        if (LOAD_ALBUM_ARTWORK.equals(extra)) {
            MusicArtworkRequest request = (MusicArtworkRequest) artworkRequest;
            // Only song requests start this load, so the cast holds; the lookup takes -5 and the
            // song's album and may return null.
            return MusicDataManager.getInstance().getSetArtwork(-5, request.getMusic().getAlbum());
        }
        return super.loadData(extra);
    }

    @Override
    protected void onDataLoaded(Object extra, Object data) {
        super.onDataLoaded(extra, data);
        if (LOAD_ALBUM_ARTWORK.equals(extra)) {
            albumArtworkPath = (String) data;
            // On a null result the option keeps its inflated visibility and gets no click
            // listener.
            if (albumArtworkPath != null) {
                albumArtworkButton.setVisibility(View.VISIBLE);
                albumArtworkButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object extra, View view) {
        // The select box tint is a colour list built from the dialog text colour at alpha 128 of
        // 255, about half opacity, and the theme colour; returning true skips the default theming.
        if ("dialogSelectBox".equals(extra)) {
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getDialogTextColor(), 128), theme.getThemeColor()));
            return true;
        } else if ("dialogTitle".equals(extra)) {
            // Clickable titles get a pressed-state background, and this branch then still falls
            // through to the default theming.
            if (view.isClickable()) {
                ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getPressedColor()));
            }
        }
        return super.applyTheme(theme, extra, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Toggling apply-all keeps the dialog open and, for set requests, copies the new state
        // onto the request so that a later choice persists it.
        if (id == R.id.album_apply_all) {
            boolean selected = !applyAllCheckbox.isSelected();
            applyAllCheckbox.setSelected(selected);
            if (artworkRequest.isMusicSet()) {
                ((MusicSetArtworkRequest) artworkRequest).setApplyAll(selected);
            }
            return;
        }
        // Every other choice closes the dialog before acting on it.
        dismiss();
        if (id == R.id.album_from_reset) {
            applyArtwork(artworkRequest, null);
        } else if (id == R.id.album_from_album_artwork) {
            applyArtwork(artworkRequest, albumArtworkPath);
        } else {
            // Stored before leaving for another screen, because the static handleActivityResult
            // reads the request back from the store and not from this dialog.
            DialogDataStore.put(KEY_ARTWORK_REQUEST, artworkRequest);
            if (id == R.id.album_from_net) {
                ActivityArtworkSearch.open(activity, artworkRequest.getSearchKey(), 12);
            } else if (id == R.id.album_from_gallery) {
                DurationFormatter.pickImage(activity, 10);
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The request read here is used below without a null check, so the dialog relies on
            // the arguments set by newInstance.
            artworkRequest = getArguments().getParcelable(KEY_ARTWORK_REQUEST);
        }
        View view = inflater.inflate(R.layout.dialog_manager_artwork, null);
        view.findViewById(R.id.album_from_net).setOnClickListener(this);
        view.findViewById(R.id.album_from_gallery).setOnClickListener(this);
        view.findViewById(R.id.album_from_reset).setOnClickListener(this);
        albumArtworkButton = view.findViewById(R.id.album_from_album_artwork);
        applyAllCheckbox = view.findViewById(R.id.apply_all_checkbox);
        // Song requests look up album artwork asynchronously; set requests may instead show the
        // apply-all row.
        if (artworkRequest.isMusic()) {
            loadInBackground(LOAD_ALBUM_ARTWORK);
        } else if (artworkRequest.isMusicSet()) {
            MusicSetArtworkRequest request = (MusicSetArtworkRequest) artworkRequest;
            if (request.canApplyAll()) {
                TextView type;
                View apply_all = view.findViewById(R.id.album_apply_all);
                apply_all.setVisibility(View.VISIBLE);
                apply_all.setOnClickListener(this);
                type = view.findViewById(R.id.album_apply_all_type);
                // The set id picks the apply-all label: -5, -4 and -8 each have their own string,
                // and any other id leaves the label as inflated.
                int setType = request.getMusicSet().getId();
                if (setType == -5) {
                    type.setText(R.string.album_apply_all_album);
                } else if (setType == -4) {
                    type.setText(R.string.album_apply_all_artist);
                } else if (setType == -8) {
                    type.setText(R.string.album_apply_all_genre);
                }
            }
        }
        return view;
    }
}
