/*
 * Shows a bottom sheet for one song, with a title row holding cover, title, artist and a share
 * button, a fixed list of actions, and a volume row. The song arrives in the fragment arguments
 * under "music" and is read back in applyArguments. Picking an action dismisses the sheet first.
 * It then opens another dialog or activity, or runs a data lookup on a background task before
 * hopping back to the UI thread. The volume row listens to VolumeController while the view exists
 * and sends it only changes the user makes.
 */
package app.dialog3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.view.SeekBar;

import util.DrawableUtils;
import util.ToastUtil;

import app.dialog2.BaseBottomSheetDialog.BottomMenuItem;
import app.dialog2.RecyclerMenuSheet.ItemSpec;

import app.image.CoverLoader;

import app.musicaction.MusicSelection;

import data.BackgroundTask;
import data.MusicDataManager;

import app.music.PlayerActivityIntents;

import app.player4.AudioController;
import app.equalizer.VolumeController;

import skin.Theme;
import skin.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class MusicMoreDialog extends ItemImageDialog implements SeekBar.SeekBarListener, VolumeController.VolumeListener {
    /**
     * Every action works on this song; it stays null until applyArguments has run.
     */
    private Music music;
    private ImageView volumeIcon;
    private SeekBar volumeSeekBar;
    private TextView volumeText;

    /**
     * The song is stored as a Parcelable under "music", the same key applyArguments reads, so both
     * must change together.
     */
    public static MusicMoreDialog newInstance(Music music) {
        MusicMoreDialog dlg = new MusicMoreDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dlg.setArguments(bundle);
        return dlg;
    }

    /**
     * Truncates to a whole percent, so 0.456 shows "45%" and anything below 0.01 shows "0%". It
     * also sets the icon's selected flag, which the icon's click handler treats as not muted.
     */
    private void updateVolumeText(float volume) {
        int percent = (int) (100.0f * volume);
        this.volumeText.setText(percent + "%");
        this.volumeIcon.setSelected(percent > 0);
    }

    @Override
    protected void onTitleViewCreated(LayoutInflater layoutInflater, LinearLayout linearLayout) {
        super.onTitleViewCreated(layoutInflater, linearLayout);
        layoutInflater.inflate(R.layout.dialog_bottom_music_title, linearLayout, true);
        ImageView image = linearLayout.findViewById(R.id.bottom_image);
        TextView name = linearLayout.findViewById(R.id.bottom_main_text);
        TextView extra = linearLayout.findViewById(R.id.bottom_extra_text);
        boolean b_dialog = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        ImageView shareButton = linearLayout.findViewById(R.id.bottom_music_share);
        shareButton.setImageResource(b_dialog ? R.drawable.vector_menu_item_share_b : R.drawable.vector_menu_item_share);
        shareButton.setBackgroundResource(b_dialog ? R.drawable.b_selector_image_bg_ab : R.drawable.b_selector_image_bg_aw);
        ((ImageView) linearLayout.findViewById(R.id.bottom_music_share)).setColorFilter(ThemeManager.getInstance().getCurrentTheme().getTextColor());
        shareButton.setOnClickListener(v -> {
           PlayerActivityIntents.shareMusic(MusicMoreDialog.this.activity, MusicMoreDialog.this.music);
        });

        CoverLoader.loadMusicCover(image, music, b_dialog ? R.drawable.vector_icon_music_b : R.drawable.vector_icon_music);
        name.setText(music.getTitle());
        extra.setText(music.getArtist());
    }

    @Override
    protected void onMenuItemSelected(ItemSpec itemSpec) {
        // Dismisses before any branch runs, so even the background actions start while the sheet
        // is closing. Cases key on the text resource of the entries built in getMenuItems.
        dismissAllowingStateLoss();
        switch (itemSpec.getTextRes()) {
            case R.string.add_to_list:
                ActivityPlaylistSelect.startForMusic(this.activity, this.music);
                return;
            case R.string.delete:
                // Delete and ringtone both go through CommonDialog with a one-song MusicSelection.
                // They differ in the leading number, and ringtone is shown on
                // getHostFragmentManager instead of the activity's manager.
                CommonDialog.newInstanceWithData(1, new MusicSelection().setMusic(this.music)).show(((BMusicActivity) this.activity).getSupportFragmentManager(), null);
                return;
            case R.string.details:
                MusicDetailDialog.newInstance(this.music, ((BMusicActivity) this.activity).getString(R.string.details)).show(((BMusicActivity) this.activity).getSupportFragmentManager(), null);
                return;
            case R.string.dlg_manage_artwork:
                AlbumArtworkDialog.newInstance(ArtworkRequest.fromMusic(this.music)).show(((BMusicActivity) this.activity).getSupportFragmentManager(), null);
                return;
            case R.string.dlg_ringtone:
                CommonDialog.newInstanceWithData(6, new MusicSelection().setMusic(this.music)).show(getHostFragmentManager(), null);
                return;
            case R.string.dlg_share_music:
                PlayerActivityIntents.shareMusic(this.activity, this.music);
                return;
            case R.string.go_to_album:
                // The lookup runs off the UI thread, and -5 is the set id the rename dialog treats
                // as an album. The song's artist is written into the found set before the launch
                // is posted back with runOnUiThread.
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        final MusicSet set = MusicDataManager.getInstance().findMusicSet(-5, MusicMoreDialog.this.music.getAlbum());
                        set.setArtist(MusicMoreDialog.this.music.getArtist());
                        ((BMusicActivity) MusicMoreDialog.this.activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.launchWithFlags(MusicMoreDialog.this.activity, set, true, true, false);
                            }
                        });
                    }
                });
                return;
            case R.string.go_to_artist:
                // Same pattern with -4, which the rename dialog maps to artists; the set is
                // launched unchanged.
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        final MusicSet set = MusicDataManager.getInstance().findMusicSet(-4, MusicMoreDialog.this.music.getArtist());
                        ((BMusicActivity) MusicMoreDialog.this.activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.launchWithFlags(MusicMoreDialog.this.activity, set, true, true, false);
                            }
                        });
                    }
                });
                return;
            case R.string.hide_music:
                // Hides the song in the library, then removes it from the playback queue, both on
                // the background task, before showing the toast.
                BackgroundTask.execute(() -> {
                    MusicDataManager.getInstance().setMusicHidden(MusicMoreDialog.this.music, true);
                    AudioController.getInstance().removeMusic(MusicMoreDialog.this.music);
                    ToastUtil.show(MusicMoreDialog.this.activity, R.string.hidden_folders_tips);
                });
                return;
            default:
                return;
        }
    }

    @Override
    public void applyArguments(Bundle bundle) {
        this.music = bundle.getParcelable("music");
    }

    /**
     * Turns the flag off for the length of a drag, and onStopTrackingTouch sets it back to true.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setDisallowIntercept(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setDisallowIntercept(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
        // Maps progress onto 0..1 against the bar's max of 1000, so 250 gives 0.25 and shows
        // "25%".
        float volume = ((float) progress) / ((float) seekBar.getMax());
        // Only changes flagged byUser update the text and VolumeController here.
        if (byUser) {
            updateVolumeText(volume);
            VolumeController.getInstance().setVolume(volume);
        }
    }

    @Override
    protected List getMenuItems() {
        // onMenuItemSelected matches entries by text resource. A new entry therefore needs a case
        // there, or picking it only dismisses the sheet.
        List menuItemList = new ArrayList();
        menuItemList.add(BottomMenuItem.create(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist));
        menuItemList.add(BottomMenuItem.create(R.string.go_to_album, R.drawable.vector_menu_item_album));
        menuItemList.add(BottomMenuItem.createHideDivider(R.string.go_to_artist, R.drawable.vector_menu_item_artist, true));
        menuItemList.add(BottomMenuItem.create(R.string.details, R.drawable.vector_menu_item_details));
        menuItemList.add(BottomMenuItem.create(R.string.dlg_manage_artwork, R.drawable.vector_menu_item_artwork));
        menuItemList.add(BottomMenuItem.createHideDivider(R.string.dlg_ringtone, R.drawable.vector_menu_item_ringtone, true));
        menuItemList.add(BottomMenuItem.create(R.string.hide_music, R.drawable.vector_menu_item_hide));
        menuItemList.add(BottomMenuItem.create(R.string.delete, R.drawable.vector_menu_item_delete));
        return menuItemList;
    }

    @Override
    protected void onBottomViewCreated(LayoutInflater layoutInflater, LinearLayout linearLayout) {
        super.onBottomViewCreated(layoutInflater, linearLayout);
        // With attachToRoot true, inflate returns the passed LinearLayout. The lookups below
        // search that container, and the last line sets it to GONE.
        View view = layoutInflater.inflate(R.layout.dialog_play_more_bottom_layout, linearLayout, true);
        View divider = view.findViewById(R.id.divider);
        this.volumeIcon = view.findViewById(R.id.volume_icon);
        this.volumeText = view.findViewById(R.id.volume);
        this.volumeSeekBar = view.findViewById(R.id.seekbar_volume);
        this.volumeSeekBar.setOnSeekBarChangeListener(this);
        // A max of 1000 gives volume steps of 0.001, which updateVolumeText truncates to whole
        // percents.
        this.volumeSeekBar.setMax(1000);
        // Flips the selected flag, then sends its inverse as the mute state, so selected means
        // unmuted.
        this.volumeIcon.setOnClickListener(view1 -> {
            MusicMoreDialog.this.volumeIcon.setSelected(!MusicMoreDialog.this.volumeIcon.isSelected());
            VolumeController.getInstance().setMuted(!MusicMoreDialog.this.volumeIcon.isSelected());
        });
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        divider.setBackgroundColor(theme.getThemeColor());
        this.volumeIcon.setColorFilter(theme.getTextColor());
        this.volumeText.setTextColor(theme.getTextColor());
        this.volumeSeekBar.setThumbColor(theme.getThemeColor());
        this.volumeSeekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.isLightTheme() ? 268435456 : 285212671, theme.getThemeColor(), 4));
        // Seeds the text and bar from the current volume before registering. onDestroyView removes
        // the listener again.
        onVolumeChanged();
        VolumeController.getInstance().addListener(this);
        view.setVisibility(View.GONE);
    }

    @Override
    public void onVolumeChanged() {
        // Skips updates while the bar is pressed so outside changes do not move the thumb under
        // the finger. A volume of 0.5 sets progress 500.
        if (!this.volumeSeekBar.isPressed()) {
            float volume = VolumeController.getInstance().getVolume();
            updateVolumeText(volume);
            SeekBar seekBar = this.volumeSeekBar;
            seekBar.setProgress((int) (((float) seekBar.getMax()) * volume));
        }
    }

    @Override
    public void onDestroyView() {
        VolumeController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    protected void setupBehavior(BottomSheetBehavior bottomSheetBehavior, boolean landscape, boolean keepState) {
        // On a fresh show the sheet opens fully expanded, with a peek height of Integer.MAX_VALUE
        // and the collapsed state skipped. When keepState is true the behaviour is left as it is.
        if (!keepState) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.setPeekHeight(Integer.MAX_VALUE);
            bottomSheetBehavior.setSkipCollapsed(true);
        }
    }
}
