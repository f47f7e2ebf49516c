/*
 * Per-track bottom sheet. newInstance packs the track and its containing set into the arguments,
 * and applyArguments unpacks them into the two fields. The header shows the cover, title and
 * artist, plus favourite and details buttons. Each menu choice dismisses the sheet and passes the
 * track to AudioController, an activity or a follow-up dialog. The last menu row is either delete
 * or remove, chosen from the set's id.
 */
package app.dialog3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import app.dialog2.BaseBottomSheetDialog.BottomMenuItem;
import app.dialog2.RecyclerMenuSheet;
import app.image.CoverLoader;
import app.music.HapticFeedback;
import app.music.PlayerActivityIntents;
import app.musicaction.MusicSelection;
import app.player4.AudioController;
import skin.ThemeManager;
import util.ClickGuard;

import java.util.ArrayList;
import java.util.List;

public class MusicMenuDialog extends ItemImageDialog {
    /**
     * Both fields are filled only by applyArguments. The header and the menu read them without
     * null checks, so the sheet needs the arguments that newInstance builds.
     */
    private MusicSet musicSet;
    private Music music;

    public static MusicMenuDialog newInstance(MusicSet musicSet, Music music) {
        Bundle bundle = new Bundle();
        // The keys "music" and "set" must match those read in applyArguments.
        bundle.putParcelable("music", music);
        bundle.putParcelable("set", musicSet);
        MusicMenuDialog dialog = new MusicMenuDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void onTitleViewCreated(LayoutInflater inflater, LinearLayout parent) {
        super.onTitleViewCreated(inflater, parent);
        // Attached straight into parent, so the findViewById calls below search the new header
        // views.
        inflater.inflate(R.layout.dialog_bottom_music_title, parent, true);
        ImageView musicIcon = parent.findViewById(R.id.bottom_image);
        TextView musicTitle = parent.findViewById(R.id.bottom_main_text);
        TextView musicInfo = parent.findViewById(R.id.bottom_extra_text);
        // A light skin picks the "_b" drawables for every header icon and background, so the icons
        // stay visible on a light sheet.
        boolean isPlayingTheme = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        ImageView ivFavorite = parent.findViewById(R.id.bottom_music_favorite);
        ivFavorite.setVisibility(View.VISIBLE);
        ivFavorite.setImageResource(isPlayingTheme ? R.drawable.vector_favourite_selector_b : R.drawable.vector_favourite_selector);
        ivFavorite.setBackgroundResource(isPlayingTheme ? R.drawable.b_selector_image_bg_ab : R.drawable.b_selector_image_bg_aw);
        // toggleFavorite returns whether the toggle went through. Only then is haptic feedback
        // played and the button re-synced from the track's new favourite state.
        ivFavorite.setOnClickListener(v -> {
            if (AudioController.getInstance().toggleFavorite(music)) {
                HapticFeedback.getInstance().perform(v);
                v.setSelected(music.isFavorite());
            }
        });

        ImageView ivShare = parent.findViewById(R.id.bottom_music_share);
        ivShare.setImageResource(isPlayingTheme ? R.drawable.vector_menu_item_details_b : R.drawable.vector_menu_item_details);
        ivShare.setBackgroundResource(isPlayingTheme ? R.drawable.b_selector_image_bg_ab : R.drawable.b_selector_image_bg_aw);
        // This button dismisses the sheet and opens the same details dialog as the Details menu
        // entry.
        ivShare.setColorFilter(ThemeManager.getInstance().getCurrentTheme().getTextColor());
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MusicDetailDialog.newInstance(music, ((BMusicActivity) activity).getString(R.string.details)).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
            }
        });
        // The placeholder follows the same light-theme choice as the icons.
        CoverLoader.loadMusicCover(musicIcon, music, isPlayingTheme ? R.drawable.vector_icon_music_b : R.drawable.vector_icon_music);
        musicTitle.setText(music.getTitle());
        musicInfo.setText(music.getArtist());
        // Sets the initial favourite state; later changes come only from the click listener above.
        ivFavorite.setSelected(music.isFavorite());
    }

    /**
     * Every branch dismisses the sheet first, then acts on the track; the switch keys on
     * getTextRes, the string resource id passed to BottomMenuItem.create.
     */
    @Override
    protected void onMenuItemSelected(RecyclerMenuSheet.ItemSpec item) {
        dismiss();
        switch (item.getTextRes()) {
            case R.string.play_next -> AudioController.getInstance().appendMusicToNext(music);
            case R.string.add_to_queue -> AudioController.getInstance().appendMusic(music);
            case R.string.add_to_list -> {
                // Only this action is gated by ClickGuard.isAllowed. When it refuses, the sheet is
                // still dismissed and nothing opens.
                if (ClickGuard.isAllowed()) ActivityPlaylistSelect.startForMusic(activity, music);
            }
            case R.string.audio_editor_title -> ActivityAudioEditor.start(activity, music);
            // Ringtone, delete and remove all open CommonDialog with a MusicSelection. They differ
            // in the numeric code, and remove also carries the set the track is removed from.
            case R.string.dlg_ringtone -> CommonDialog.newInstanceWithData(6, new MusicSelection().setMusic(music)).show(getFragmentManager(), null);
            case R.string.dlg_manage_artwork -> AlbumArtworkDialog.newInstance(ArtworkRequest.fromMusic(music)).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
            case R.string.edit_tags -> ActivityEditTags.open(activity, music);
            case R.string.dlg_share_music -> PlayerActivityIntents.shareMusic(activity, music);
            case R.string.delete -> CommonDialog.newInstanceWithData(1, new MusicSelection().setMusic(music)).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
            case R.string.remove -> CommonDialog.newInstanceWithData(2, new MusicSelection().setMusic(music).setMusicSet(musicSet)).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
            case R.string.details -> MusicDetailDialog.newInstance(music, ((BMusicActivity) activity).getString(R.string.details)).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
        }
    }

    @Override
    public void applyArguments(Bundle bundle) {
        musicSet = bundle.getParcelable("set");
        music = bundle.getParcelable("music");
    }

    @Override
    protected List getMenuItems() {
        List list = new ArrayList();
        // Entries appear in this order, and each entry's string id is the value onMenuItemSelected
        // switches on.
        list.add(BottomMenuItem.create(R.string.play_next, R.drawable.vector_menu_item_play_next));
        list.add(BottomMenuItem.create(R.string.add_to_queue, R.drawable.vector_menu_item_add_to_queue));
        list.add(BottomMenuItem.createHideDivider(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist, true));
        list.add(BottomMenuItem.create(R.string.audio_editor_title, R.drawable.vector_menu_item_trim));
        list.add(BottomMenuItem.create(R.string.dlg_ringtone, R.drawable.vector_menu_item_ringtone));
        list.add(BottomMenuItem.create(R.string.dlg_manage_artwork, R.drawable.vector_menu_item_artwork));
        list.add(BottomMenuItem.createHideDivider(R.string.edit_tags, R.drawable.vector_menu_item_edit_tags, true));
        list.add(BottomMenuItem.create(R.string.dlg_share_music, R.drawable.vector_menu_item_share));
        // Delete is offered only for set ids at or below zero, other than -11 and -2; every other
        // set gets remove. For example, id 0 or -1 gives delete, while id -2, -11 or 7 gives
        // remove.
        if (musicSet.getId() != -11 && musicSet.getId() != -2 && musicSet.getId() <= 0) {
            list.add(BottomMenuItem.create(R.string.delete, R.drawable.vector_menu_item_delete));
        } else {
            list.add(BottomMenuItem.create(R.string.remove, R.drawable.vector_menu_item_remove));
        }
        return list;
    }

}
