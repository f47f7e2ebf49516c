/*
 * Offers lyric actions for one song passed as a Music argument: open the lyric list, search online
 * with an editable query, clear the assigned lyric file, or open the editor. onCreateView fills
 * the query with the title and starts LyricLoader with this dialog as its LyricCallback. When the
 * lyric arrives, onLyricLoaded reveals the edit button labeled edit or add by the lyric's state.
 * Every click dismisses the dialog before acting.
 */
package app.dialog3;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.ActivityLyricEdit;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import util.DrawableUtils;
import util.EditTextLimiter;
import util.ToastUtil;
import util.ViewUtils;

import app.dialog2.BaseActivityDialog;

import app.common.LyricSearchHelper;

import skin.Theme;

import app.lyric.LyricText;

import lyricfile.LyricSaver;

import lyrics.LyricCallback;
import lyrics.LyricLoader;
import lyrics.LyricRequest;

public class LyricSearchDialog extends BaseActivityDialog implements View.OnClickListener, LyricCallback {
    private EditText searchEdit;
    private Music music;
    private TextView editButton;
    private LyricText lyric;

    public static LyricSearchDialog newInstance(Music music) {
        LyricSearchDialog instance = new LyricSearchDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelable("music", music);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public boolean isCarMode(Context context) {
        // Answers true only when asked about this dialog's own context.
        return this.context == context;
    }

    @Override
    public boolean isCurrentSong(LyricRequest lyricInfo) {
        // Every request counts as the current song, so any loaded result is accepted.
        return true;
    }

    @Override
    public void onLyricLoaded(LyricRequest lyricInfo, LyricText lyricText) {
        if (editButton != null) {
            // States 0 and 5 label the button edit and keep the lyric; any other state labels it
            // add and leaves lyric unchanged.
            if (lyricText.getState() != 0 && lyricText.getState() != 5) {
                editButton.setText(R.string.add);
            } else {
                editButton.setText(R.string.equalizer_edit);
                lyric = lyricText;
            }
            editButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSongChanged(LyricRequest lyricInfo) {
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Buttons tagged dialogButton take the theme color as text and a pressed selector; the tag
        // is reported handled even when the view is not a TextView.
        if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getThemeColor());
                ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getDialogPressedColor()));
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    public void onClick(View view) {
        // The dialog closes on every click, whichever action follows.
        dismiss();
        int id = view.getId();
        if (id == R.id.dialog_button_ok) {
            ActivityLyricList.start(context, music);
        } else if (id == R.id.dialog_button_search_online) {
            String trimmedText = EditTextLimiter.getText(searchEdit, false);
            // An empty query shows an error toast and starts no search.
            if (!TextUtils.isEmpty(trimmedText)) {
                LyricSearchHelper.startLyricNetSearch((BaseActivity) context, music, trimmedText);
            } else {
                ToastUtil.show(context, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
            }

        } else if (id == R.id.lrc_search_reset) {
            // Passing null to LyricSaver.updateLyricPath clears the lyric assigned to this song.
            LyricSaver.updateLyricPath(music, null);
        } else if (id == R.id.dialog_button_search_edit) {
            dismiss();
            ActivityLyricEdit.start(context, music);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
        }
        View view = inflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        view.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        View reset = view.findViewById(R.id.lrc_search_reset);
        // Reset is wired only when the song has a lyric path not starting with "NONE"; otherwise
        // it is hidden and has no listener.
        if (music.getLyricPath() != null && !music.getLyricPath().startsWith("NONE")) {
            reset.setOnClickListener(this);
        } else {
            reset.setVisibility(View.GONE);
        }
        editButton = view.findViewById(R.id.dialog_button_search_edit);
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);
        searchEdit = view.findViewById(R.id.edittext);
        searchEdit.setText(music.getTitle());
        // The query is pre-filled with the song title and fully selected, so typing replaces it.
        Selection.selectAll(searchEdit.getText());
        // Loading starts at once; the result arrives through onLyricLoaded, which reveals
        // editButton.
        LyricLoader.load(new LyricRequest(music), this);
        return view;
    }

    public void onResume() {
        super.onResume();
        // Focus goes to the query field each time the dialog resumes.
        searchEdit.requestFocus();
    }
}
