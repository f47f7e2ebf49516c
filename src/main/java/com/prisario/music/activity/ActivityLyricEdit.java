/*
 * Lets the user type or paste lyric text for a song and save it as a lyric file. On start it loads
 * the song's current lyric through LyricLoader, formats it on a background task and fills the
 * editor only if it is still empty. Clipboard text read on first creation is offered through a
 * paste button, which the text watcher shows only while the editor is empty and that text is
 * pending. Saving writes the text in the background, records the new path for the song and closes
 * the screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import util.DensityUtil;
import util.DrawableUtils;
import util.EditTextLimiter;
import util.FileUtils;
import util.MainHandler;
import util.ToastUtil;
import util.ViewUtils;

import executor.BackgroundExecutor;

import data.BackgroundTask;

import app.clipboard.ClipboardWatcher;
import app.lyric.LyricText;

import lyricfile.LyricFiles;
import lyricfile.LyricSaver;
import lyricfile.LyricTextBuilder;

import lyrics.LyricCallback;
import lyrics.LyricLoader;
import lyrics.LyricRequest;

import app.music.ToolbarHelper;

import skin.Theme;
import skin.ThemeManager;

public class ActivityLyricEdit extends BaseActivity implements LyricCallback, Toolbar.OnMenuItemClickListener {
    private EditText editText;

    private View pasteButton;
    /**
     * Clipboard text read once on a fresh start; the paste button sets it to null after use, and
     * from then on the button stays hidden.
     */
    private String pastedText;
    /**
     * Last lyric that arrived in state 0 or 5; a later load in any other state leaves it as it
     * was.
     */
    private LyricText currentLyric;
    private Music music;


    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityLyricEdit.class);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    /**
     * Builds the display text on a background task, then posts fillText to the main handler
     * because it changes the EditText; highlight is the theme color passed from onLyricLoaded.
     */
    private void loadLyricContent(LyricText lyricText, int highlight) {
        BackgroundTask.execute(() -> {
            CharSequence text = LyricTextBuilder.buildLyricText(lyricText, highlight);
            MainHandler.getInstance().post(() -> fillText(text));
        });
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Music is read here; without it the screen finishes and returns before any view or
        // listener is set up.
        Intent intent = getIntent();
        if (intent != null) {
            music = intent.getParcelableExtra("music");
        }
        if (music == null) {
            finish();
            return;
        }
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
        toolbar.inflateMenu(R.menu.menu_activity_lyric_edit);
        toolbar.setOnMenuItemClickListener(this);

        editText = rootView.findViewById(R.id.lrc_edit_input);
        editText.addTextChangedListener(textWatcher);
        pasteButton = findViewById(R.id.btn_paste);
        pasteButton.setOnClickListener(v -> {
            if (pastedText != null) {
                editText.setText(pastedText);
                editText.setSelection(pastedText.length());
                pastedText = null;
            }
        });
        // Run after the EditText is posted, so views are ready. Clipboard text is read only when
        // there is no saved state, and the lyric load reports back through onLyricLoaded with this
        // activity as the callback.
        editText.post(() -> {
            if (savedInstanceState == null) {
                ClipboardWatcher clipboardSearcher = new ClipboardWatcher(this);
                pastedText = clipboardSearcher.getClipboardText();
            }
            LyricLoader.load(new LyricRequest(music), this);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lryic_edit;
    }

    @Override
    protected boolean isDarkStatusBar(Theme theme) {
        return theme.isLightTheme();
    }

    @Override
    public boolean applyTheme(Theme theme, Object attr, View view) {
        if ("toolbar".equals(attr)) {
            ToolbarHelper.applyTheme((Toolbar) view, theme);
            return true;
        }
        if ("dialogEditText".equals(attr)) {
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getTextColor());
            editText.setHintTextColor(theme.getHintColor());
            editText.setHintTextColor(theme.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            ViewUtils.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
            return true;
        }
        if ("pasteBackground".equals(attr)) {
            Drawable drawable = DrawableUtils.createRoundSelector(theme.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF, theme.getThemeColor(), DensityUtil.dp2px(this, 50.0F));
            view.setBackground(drawable);
            return true;
        }
        return super.applyTheme(theme, attr, view);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Clearing the text lets the text watcher bring back the paste button if clipboard text is
        // still pending.
        if (item.getItemId() == R.id.menu_lyric_delete) {
            editText.setText("");
        } else if (item.getItemId() == R.id.menu_lyric_save) {
            // Empty input shows an error toast and stops, and the click still counts as handled.
            String text = EditTextLimiter.getText(editText, true);
            if (TextUtils.isEmpty(text)) {
                ToastUtil.show(this, R.string.equalizer_edit_input_error, 0);
                return true;
            }
            BackgroundExecutor.getExecutor().execute(() -> {
                // The file goes in the song's folder under the song's file name.
                String lyricFilePath = LyricFiles.getLyricPath(music, FileUtils.getTitleFromPath(music.getPath()));
                // The write runs on the executor; the toast, the path update and finish are posted
                // to the main thread.
                boolean success = LyricFiles.saveLyricFile(text, lyricFilePath);
                MainHandler.getInstance().post(() -> {
                    if (success) {
                        ToastUtil.show(this, R.string.audio_editor_succeed);
                        LyricSaver.updateLyricPath(music, lyricFilePath);
                        finish();
                    } else {
                        ToastUtil.show(this, R.string.save_lyric_failed);
                    }
                });
            });
        }

        // Every menu click is reported as handled, including items that match neither branch.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        editText.requestFocus();
    }

    @Override
    public boolean isCurrentSong(LyricRequest request) {
        return true;
    }

    @Override
    public void onSongChanged(LyricRequest request) {

    }

    @Override
    public void onLyricLoaded(LyricRequest request, LyricText lyricText) {
        // Only states 0 and 5 replace currentLyric. If none has arrived yet, fillText gets null,
        // leaving the editor empty with only the hint.
        if (lyricText.getState() == 0 || lyricText.getState() == 5) {
            currentLyric = lyricText;
        }
        if (currentLyric != null) {
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            loadLyricContent(currentLyric, theme.getThemeColor());
        } else {
            fillText(null);
        }
    }


    @Override
    public boolean isCarMode(Context context) {
        return true;
    }

    /**
     * Fills the editor only while it is empty, so a late lyric load never overwrites text the user
     * already typed or pasted; the hint is set in the same branch. With non-empty text, the cursor
     * moves to the start after the next layout pass.
     */
    private void fillText(CharSequence text) {
        Editable editable = editText.getText();
        if (TextUtils.isEmpty(editable)) {
            editText.setText(text);
            editText.setHint(getString(R.string.add_lyric_hint) + "\n\nExample:\n\n" + "[04:18.14]Michael Jackson - Beat It \n[00:38.36]They told him\n[00:39.38]Don't you ever come around here\n" +
                    "[00:41.38]Don't wanna see your face\n[00:42.87]You better disappear\n" +
                    "[00:44.88]The fire's in their eyes\n[00:46.37]And their words are really clear\n" +
                    "[00:48.12]So beat it, just beat it\n\n\n\n\n");
            if (text != null && text.length() > 0) {
                editText.post(() -> editText.setSelection(0));
            }
        }
    }


    // Shows the paste button only while the input is empty and clipboard text is pending
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: clipboard text is pending and the user clears the field, so the button
            // shows; typing one character hides it again.
            if (s == null || s.length() == 0) {
                if (pastedText != null) {
                    pasteButton.setVisibility(View.VISIBLE);
                    return;
                }
            }
            pasteButton.setVisibility(View.GONE);
        }
    };
}
