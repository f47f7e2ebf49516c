/*
 * Shows one Music's details: title, album, artist, genre, path, duration, size, date, bitrate and
 * sample rate, with buttons to open the tag editor or close. newInstance packs the music and an
 * optional title into the arguments, and onCreateView reads them back and fills the layout. When
 * either audio value is still -1, onCreateView reads both on a background task, stores them on the
 * Music and posts showAudioInfo to the main thread; otherwise it shows the stored values at once.
 * applyTheme colors the message texts and the two buttons for light or dark dialogs.
 */
package app.dialog3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;

import app.dialog2.BaseActivityDialog;

import data.AudioInfoReader;
import data.BackgroundTask;

import helper.TimeFormatter;

import skin.Theme;

import util.DateFormatUtils;
import util.DensityUtil;
import util.DrawableUtils;
import util.MainHandler;

public class MusicDetailDialog extends BaseActivityDialog implements View.OnClickListener {
    /**
     * These two views are kept as fields because they may be filled after onCreateView returns,
     * when the background read finishes.
     */
    private TextView bitrateText;
    private TextView sampleRateText;
    /**
     * Read from the arguments in onCreateView; the background read writes bitrate and sample rate
     * back onto this same object, so a later open can skip the read.
     */
    private Music music;

    /**
     * The keys "music" and "title" must match the ones onCreateView reads.
     */
    public static MusicDetailDialog newInstance(Music music, String title) {
        MusicDetailDialog dialog = new MusicDetailDialog();
        Bundle args = new Bundle();
        args.putParcelable("music", music);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    private void showAudioInfo(int bitrate, int sampleRate) {
        // Returns early when the views are not bound yet; both text views are assigned together in
        // onCreateView, so checking one covers both.
        if (this.sampleRateText == null) {
            return;
        }
        // Zero or negative values, including the -1 that marks an unread value, show "unknown".
        if (sampleRate <= 0) {
            this.sampleRateText.setText("unknown");
        } else {
            this.sampleRateText.setText(sampleRate + " Hz");
        }
        if (bitrate <= 0) {
            this.bitrateText.setText("unknown");
        } else if (bitrate < 1000) {
            this.bitrateText.setText(bitrate + " bps");
        } else {
            this.bitrateText.setText((bitrate / 1000) + " kbps");
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object itemInfo, View itemView) {
        int contentColor;
        int radius;
        // Each handled tag returns true; any other tag goes to the superclass, and colors switch
        // on isLightDialog.
        if ("dialogContentMessage".equals(itemInfo)) {
            if (itemView instanceof TextView) {
                ((TextView) itemView).setTextColor(theme.isLightDialog() ? -13619152 : -1);
            }
            return true;
        } else if ("dialogMessage".equals(itemInfo)) {
            if (itemView instanceof TextView) {
                ((TextView) itemView).setTextColor(theme.isLightDialog() ? -1724895184 : -855638017);
            }
            return true;
        } else if ("buttonEdit".equals(itemInfo)) {
            // Cast without an instanceof check, so this tag must only be set on a TextView.
            TextView textView2 = (TextView) itemView;
            if (theme.isLightDialog()) {
                contentColor = -570425344;
            } else {
                contentColor = -1;
            }
            textView2.setTextColor(contentColor);
            // contentColor is reused: first it holds the text color, then the second color passed
            // to createRoundSelector.
            if (theme.isLightDialog()) {
                contentColor = 637534208;
            } else {
                contentColor = 872415231;
            }
            // An 8 dp corner radius converted to pixels for the current screen density.
            radius = DensityUtil.dp2px(this.activity, 8.0f);
            itemView.setBackground(DrawableUtils.createRoundSelector(theme.isLightDialog() ? 218103808 : 234881023, contentColor, (float) radius));
            return true;
        } else if (!"buttonCancel".equals(itemInfo)) {
            return super.applyTheme(theme, itemInfo, itemView);
        } else {
            ((TextView) itemView).setTextColor(-1);
            // The cancel button's background takes the theme color as its first selector color.
            radius = DensityUtil.dp2px(this.activity, 8.0f);
            itemView.setBackground(DrawableUtils.createRoundSelector(theme.getThemeColor(), 872415231, (float) radius));
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_edit) {
            // The dialog closes before the tag editor opens for the same Music.
            dismiss();
            ActivityEditTags.open(this.activity, this.music);
        } else if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = null;
        // Without arguments the title stays null and the layout's own title text is kept.
        if (getArguments() != null) {
            this.music = getArguments().getParcelable("music");
            title = getArguments().getString("title", null);
        }
        View root = inflater.inflate(R.layout.dialog_music_detail, container, false);
        if (title != null) {
            ((TextView) root.findViewById(R.id.dialog_title)).setText(title);
        }
        View cancelBtn = root.findViewById(R.id.dialog_button_cancel);
        cancelBtn.setOnClickListener(this);
        View editBtn = root.findViewById(R.id.dialog_button_edit);
        editBtn.setOnClickListener(this);
        ((TextView) root.findViewById(R.id.music_edit_name)).setText(this.music.getTitle());
        ((TextView) root.findViewById(R.id.music_edit_album)).setText(this.music.getAlbum());
        ((TextView) root.findViewById(R.id.music_edit_artist)).setText(this.music.getArtist());
        ((TextView) root.findViewById(R.id.music_edit_genre)).setText(this.music.getGenre());
        ((TextView) root.findViewById(R.id.tv_music_detail_path)).setText(this.music.getPath());
        ((TextView) root.findViewById(R.id.tv_music_detail_duration)).setText(TimeFormatter.formatTime(this.music.getDuration()));
        ((TextView) root.findViewById(R.id.tv_music_detail_size)).setText(TimeFormatter.formatSize(getActivity(), this.music.getSize()));
        ((TextView) root.findViewById(R.id.tv_music_detail_date)).setText(DateFormatUtils.format(this.music.getDate(), "yyyy-MM-dd HH:mm"));
        this.bitrateText = root.findViewById(R.id.tv_music_detail_bit);
        this.sampleRateText = root.findViewById(R.id.tv_music_detail_sample);
        // If either value is -1 both are read again; once both are stored, later opens take the
        // else branch.
        if (this.music.getBitrate() == -1 || this.music.getSampleRate() == -1) {
            // Bitrate and sample rate are read from the file in the background and cached on the music.
            BackgroundTask.execute(new Runnable() {
                public void run() {
                    // readInfo returns the bitrate at index 0 and the sample rate at index 1; both
                    // are stored on the Music before the view update is posted.
                    final int[] info = AudioInfoReader.getInstance().readInfo(MusicDetailDialog.this.music);
                    MusicDetailDialog.this.music.setBitrate(info[0]);
                    MusicDetailDialog.this.music.setSampleRate(info[1]);
                    // The read runs off the main thread, so the view update is posted back to it.
                    MainHandler.getInstance().post(new Runnable() {
                        public void run() {
                            MusicDetailDialog.this.showAudioInfo(info[0], info[1]);
                        }
                    });
                }
            });
        } else {
            showAudioInfo(this.music.getBitrate(), this.music.getSampleRate());
        }
        return root;
    }
}
