/*
 * Adjusts the lyric timing offset of the song now playing, shown in a themed sheet. Holding back
 * or forward fires repeated callbacks through LongPressTouchListener, each moving the offset by
 * 100 ms, and undo resets it to zero. Every change goes through shiftLyric, which edits the
 * current Music in memory, refreshes the label, broadcasts a MusicChangedEvent and schedules the
 * new offset to be saved after 1.5 seconds. The label is also refreshed when the playing song
 * changes.
 */
package app.dialog3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;

import app.dialog2.ThemedDialogSheet;
import app.player4.AudioController;
import data.MusicDataManager;
import event.MusicChangedEvent;
import touch.LongPressTouchListener;
import task.BackgroundTasks;
import skin.Theme;
import util.DrawableUtils;
import util.MusicModifier;
import util.ToastUtil;
import util.ViewUtils;

public class LyricAdjustDialog extends ThemedDialogSheet implements View.OnClickListener, LongPressTouchListener.OnFastForwardListener {

    public static LyricAdjustDialog newInstance() {
        return new LyricAdjustDialog();
    }

    /**
     * The label is built from the two strings below plus the offset, and is null until
     * createContentView runs.
     */
    private TextView adjustTitle;
    private String progressLabel;
    private String normalLabel;

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Shows the offset stored on the newly playing song.
        updateLabel(music.getLyricOffset());
    }

    private void shiftLyric(MusicModifier musicModifier) {
        Music music = AudioController.getInstance().getCurrentMusic();
        // Without a valid current song, nothing is changed and a toast says no music is playing.
        if (!music.isValid()) {
            ToastUtil.show(activity, R.string.no_music_playing);
            return;
        }
        // The modifier returns false when it made no change, such as undo on an offset already at
        // 0, and then nothing is broadcast or saved.
        if (!musicModifier.apply(music)) {
            return;
        }
        updateLabel(music.getLyricOffset());
        AudioController.getInstance().notifyListeners(new MusicChangedEvent(music));
        // Id and offset are copied into locals, so the delayed task saves the values from this
        // call.
        int id = music.getId();
        int offset = music.getLyricOffset();
        // Persist the offset after a short pause, keyed per song
        BackgroundTasks.postDelayed("lyric_offset_" + id, () -> MusicDataManager.getInstance().updateLyricOffset(id, offset), 1500);
    }

    /**
     * Offset is in milliseconds: 0 shows the normal label, -1500 shows "-1.5s" and 200 shows
     * "+0.2s". The plus sign is added by hand because float text has no sign for positive numbers.
     */
    private void updateLabel(int offset) {
        if (adjustTitle != null) {
            if (offset == 0) {
                adjustTitle.setText(progressLabel + " : " + normalLabel);
            } else if (offset < 0) {
                adjustTitle.setText(progressLabel + " : " + (offset / 1000f) + "s");
            } else {
                adjustTitle.setText(progressLabel + " : +" + (offset / 1000f) + "s");
            }
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object data, View view) {
        if ("dialogLyricButton".equals(data)) {
            AppCompatTextView appCompatTextView = (AppCompatTextView) view;
            // Index 1 of getCompoundDrawables is the top drawable, which is tinted along with the
            // text.
            DrawableCompat.setTint(appCompatTextView.getCompoundDrawables()[1], theme.getTextColor());
            appCompatTextView.setTextColor(theme.getTextColor());
            ViewUtils.setBackground(appCompatTextView, DrawableUtils.createSelector(0, theme.getDialogPressedColor()));
            return true;
        } else if ("dialogButton".equals(data)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTextColor());
                ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getDialogPressedColor()));
            }
            return true;
        }
        return super.applyTheme(theme, data, view);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lrc_time_undo) {
            shiftLyric(music -> {
                if (music.getLyricOffset() != 0) {
                    music.setLyricOffset(0);
                    return true;
                }
                return false;
            });
        } else if (view.getId() == R.id.lyric_adjust_close) {
            dismiss();
        }
    }

    @Override
    public void onFastForward(View view) {
        if (view.getId() == R.id.lrc_time_back) {
            shiftLyric(music -> {
                // Each callback from the long-press listener moves the offset 100 ms earlier; the
                // forward branch below moves it 100 ms later.
                music.setLyricOffset(music.getLyricOffset() - 100);
                return true;
            });
        } else if (view.getId() == R.id.lrc_time_forward) {
            shiftLyric(music -> {
                music.setLyricOffset(music.getLyricOffset() + 100);
                return true;
            });
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_adjust, null);
        progressLabel = ((BMusicActivity) activity).getString(R.string.lrc_progress);
        normalLabel = ((BMusicActivity) activity).getString(R.string.lrc_time_normal);
        adjustTitle = view.findViewById(R.id.lyric_adjust_title);
        view.findViewById(R.id.lrc_time_undo).setOnClickListener(this);
        view.findViewById(R.id.lyric_adjust_close).setOnClickListener(this);
        // Both step buttons get touch listeners instead of click listeners, so holding a button
        // keeps sending onFastForward callbacks.
        view.findViewById(R.id.lrc_time_back).setOnTouchListener(new LongPressTouchListener(100, this));
        view.findViewById(R.id.lrc_time_forward).setOnTouchListener(new LongPressTouchListener(100, this));
        // Fills the label from the song playing when the sheet is built.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        return view;
    }
}
