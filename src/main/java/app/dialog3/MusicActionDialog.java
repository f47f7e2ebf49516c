/*
 * Bottom sheet of actions for one Music track. newInstance stores the track under the "music"
 * argument and applyArguments reads it back into the music field, which every menu action and the
 * header use. getMenuItems lists the entries in display order. onMenuItemSelected first dismisses
 * the sheet, then dispatches on the item's text resource to playlist selection, confirmation
 * dialogs, album or artist lookup on a background thread, sharing, details, or removal from the
 * play queue. onTitleViewCreated fills the header with the cover, title, artist and a favourite
 * toggle.
 */
package app.dialog3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.music.PlayerActivityIntents;
import app.dialog2.RecyclerMenuSheet.ItemSpec;
import app.dialog2.BaseBottomSheetDialog.BottomMenuItem;
import app.image.CoverLoader;
import app.musicaction.MusicSelection;
import app.music.HapticFeedback;
import app.player4.AudioController;
import skin.ThemeManager;
import util.ClickGuard;
import data.BackgroundTask;
import data.MusicDataManager;

public class MusicActionDialog extends ItemImageDialog {
    /**
     * Filled from the "music" argument by applyArguments and read by each menu action and by the
     * header views.
     */
    private Music music;

    @Override
    protected void onMenuItemSelected(ItemSpec item) {
        // The sheet closes before any action runs, and dismissAllowingStateLoss lets that happen
        // even after state is saved. The branches below therefore work through the hosting
        // activity and not through this dialog's views.
        dismissAllowingStateLoss();
        switch (item.getTextRes()) {
            case R.string.add_to_list:
                // When ClickGuard.isAllowed returns false the tap is dropped, so a burst of taps
                // opens the playlist picker at most once per allowed click.
                if (ClickGuard.isAllowed()) {
                    ActivityPlaylistSelect.startForMusic(activity, music);
                }
                break;
            case R.string.dlg_ringtone:
                // The ringtone and delete branches both wrap the track in a MusicSelection for a
                // CommonDialog. Ringtone shows it on the host fragment manager, while delete uses
                // the activity's support fragment manager.
                CommonDialog.newInstanceWithData(6, new MusicSelection()
                        .setMusic(music))
                        .show(getHostFragmentManager(), null);
                break;
            case R.string.delete_from_device:
                CommonDialog.newInstanceWithData(1, new MusicSelection()
                        .setMusic(music))
                        .show(((BMusicActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.go_to_album:
                // The album set is looked up off the main thread, and the track's artist is copied
                // onto it. runOnUiThread then opens the album screen from the main thread.
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // -5 selects the album set of the given album name
                        final MusicSet musicSet = MusicDataManager.getInstance().findMusicSet(-5, music.getAlbum());
                        musicSet.setArtist(music.getArtist());
                        ((BMusicActivity) activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.launch(activity, musicSet, false, false);
                            }
                        });
                    }
                });
                break;
            case R.string.go_to_artist:
                // Same background lookup as the album case, but keyed by artist name. The returned
                // set is passed on without any change.
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // -4 selects the artist set of the given artist name
                        final MusicSet musicSet = MusicDataManager.getInstance().findMusicSet(-4, music.getArtist());
                        ((BMusicActivity) activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.launch(activity, musicSet, false, false);
                            }
                        });
                    }
                });
                break;
            case R.string.dlg_share_music:
                PlayerActivityIntents.shareMusic(activity, music);
                break;
            case R.string.details:
                MusicDetailDialog.newInstance(music, ((BMusicActivity) activity).getString(R.string.details)).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.remove_from_queue_2:
                // Takes the track out of the playback queue at once, with no confirmation step.
                AudioController.getInstance().removeMusic(music);
                break;
        }
    }

    @Override
    protected List getMenuItems() {
        // The order of this list is the order the menu shows. onMenuItemSelected matches entries
        // by text resource (getTextRes), so new entries need a case there too.
        List menuInfoList = new ArrayList<>();
        menuInfoList.add(BottomMenuItem.create(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist));
        menuInfoList.add(BottomMenuItem.create(R.string.go_to_album, R.drawable.vector_menu_item_album));
        menuInfoList.add(BottomMenuItem.create(R.string.go_to_artist, R.drawable.vector_menu_item_artist));
        menuInfoList.add(BottomMenuItem.create(R.string.remove_from_queue_2, R.drawable.vector_menu_item_remove));
        menuInfoList.add(BottomMenuItem.create(R.string.dlg_share_music, R.drawable.vector_menu_item_share));
        menuInfoList.add(BottomMenuItem.create(R.string.dlg_ringtone, R.drawable.vector_menu_item_ringtone));
        menuInfoList.add(BottomMenuItem.create(R.string.delete_from_device, R.drawable.vector_menu_item_delete));
        menuInfoList.add(BottomMenuItem.create(R.string.details, R.drawable.vector_menu_item_details));
        return menuInfoList;
    }

    @Override
    public void applyArguments(Bundle bundle) {
        // The key must match the one used by newInstance.
        music = bundle.getParcelable("music");
    }

    @Override
    protected void onTitleViewCreated(LayoutInflater layoutInflater, LinearLayout linearLayout) {
        super.onTitleViewCreated(layoutInflater, linearLayout);
        // Inflates with attachToRoot true, so the header views become children of linearLayout and
        // the findViewById calls below resolve against it.
        layoutInflater.inflate(R.layout.dialog_bottom_music_title, linearLayout, true);
        ImageView bottom_image = linearLayout.findViewById(R.id.bottom_image);
        TextView bottom_main_text = linearLayout.findViewById(R.id.bottom_main_text);
        TextView bottom_extra_text = linearLayout.findViewById(R.id.bottom_extra_text);

        // A light theme picks the "_b" drawables.
        boolean lightTheme = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        ImageView bottom_music_favorite = linearLayout.findViewById(R.id.bottom_music_favorite);
        bottom_music_favorite.setVisibility(View.VISIBLE);
        bottom_music_favorite.setImageResource( lightTheme ? R.drawable.vector_favourite_selector_b : R.drawable.vector_favourite_selector);
        bottom_music_favorite.setBackgroundResource( lightTheme ? R.drawable.b_selector_image_bg_ab : R.drawable.b_selector_image_bg_aw);
        // The haptic tick and the new selected state apply only when toggleFavorite reports true.
        // The selected state is then read back from music.isFavorite() instead of being flipped
        // locally.
        bottom_music_favorite.setOnClickListener(view -> {
            if (AudioController.getInstance().toggleFavorite(music)) {
                HapticFeedback.getInstance().perform(view);
                view.setSelected(music.isFavorite());
            }
        });
        ImageView bottom_music_share = linearLayout.findViewById(R.id.bottom_music_share);
        // Sharing stays available through the dlg_share_music menu entry; the header's share icon
        // is hidden.
        bottom_music_share.setVisibility(View.GONE);


        // The placeholder icon follows the theme, like the favourite drawables above.
        CoverLoader.loadMusicCover(bottom_image, music, lightTheme ? R.drawable.vector_icon_music_b : R.drawable.vector_icon_music);
        bottom_main_text.setText(music.getTitle());
        bottom_extra_text.setText(music.getArtist());

        // Seeds the toggle with the track's current favourite state, so the selector drawable
        // shows the right image before any click.
        bottom_music_favorite.setSelected(music.isFavorite());

    }

    /**
     * Parcels the track under "music"; applyArguments reads it back under the same key.
     */
    public static MusicActionDialog newInstance(Music music) {
        MusicActionDialog musicActionDialog = new MusicActionDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        musicActionDialog.setArguments(bundle);
        return musicActionDialog;
    }
}
