/*
 * Fills the edit fields from either a song or a set taken from the intent, and on save writes the
 * trimmed title (plus artist and album for a song) to the library on a background thread. Once the
 * library write is done, it shows a toast and closes on the UI thread, while the same background
 * task updates the player: a song's copies in the queue are replaced, or listeners get a rename
 * event for a set. If the intent carries both, the song wins, because initViews and save check
 * music first.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.music.ToolbarHelper;
import app.player4.AudioController;
import data.BackgroundTask;
import data.MusicDataManager;
import event.MusicSetRenameEvent;
import util.ListUtils;
import util.ToastUtil;
import util.ViewUtils;

/**
 * Edits the title, artist and album of a song, or the name of a set, and saves them in the
 * library.
 */
public class ActivityEditTags extends BaseActivity {

    private static final String KEY_MUSIC = "KEY_MUSIC";
    private static final String KEY_MUSIC_SET = "KEY_MUSIC_SET";

    private Music music;
    private MusicSet musicSet;
    private EditText titleEdit;
    private EditText artistEdit;
    private EditText albumEdit;

    /**
     * Puts only the song extra in the intent, so musicSet stays null on the new screen.
     */
    public static void open(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityEditTags.class);
        intent.putExtra(KEY_MUSIC, music);
        activity.startActivity(intent);
    }

    /**
     * Puts only the set extra in the intent, so music stays null and the screen takes its set
     * branch.
     */
    public static void open(Activity activity, MusicSet musicSet) {
        Intent intent = new Intent(activity, ActivityEditTags.class);
        intent.putExtra(KEY_MUSIC_SET, musicSet);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_tags;
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        music = getIntent().getParcelableExtra(KEY_MUSIC);
        musicSet = getIntent().getParcelableExtra(KEY_MUSIC_SET);
        // If neither extra is present, this returns true at once and the base class is never
        // asked.
        return (music == null && musicSet == null) || super.parseIntent(bundle);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        Toolbar toolbar = ToolbarHelper.setupBackToolbar(this, view);
        toolbar.setTitle(R.string.edit_tags);
        titleEdit = view.findViewById(R.id.edit_tags_title);
        artistEdit = view.findViewById(R.id.edit_tags_artist);
        albumEdit = view.findViewById(R.id.edit_tags_album);
        if (music != null) {
            titleEdit.setText(music.getTitle());
            artistEdit.setText(music.getArtist());
            albumEdit.setText(music.getAlbum());
        } else {
            // A set has only its name.
            titleEdit.setHint(R.string.tag_name);
            titleEdit.setText(musicSet.getName());
            ViewUtils.setHidden(artistEdit, true);
            ViewUtils.setHidden(albumEdit, true);
        }
        view.findViewById(R.id.edit_tags_save).setOnClickListener(v -> save());
    }

    private void save() {
        String title = titleEdit.getText().toString().trim();
        // A title that is blank after trimming is not saved; the cursor moves back to the title
        // field instead.
        if (TextUtils.isEmpty(title)) {
            titleEdit.requestFocus();
            return;
        }
        if (music != null) {
            // edited is the screen's own Music instance, so the setters below change it before the
            // library write.
            final Music edited = music;
            edited.setTitle(title);
            edited.setArtist(artistEdit.getText().toString().trim());
            edited.setAlbum(albumEdit.getText().toString().trim());
            BackgroundTask.execute(() -> {
                MusicDataManager.getInstance().updateMusic(edited);
                // The finish is posted right after the library update and does not wait for the
                // player updates below, which keep running on the background thread.
                runOnUiThread(() -> onSaved());
                // The queue holds its own copies of the song.
                AudioController.getInstance().updateMusicList(ListUtils.toList(edited));
                AudioController.getInstance().notifyDataChanged();
            });
        } else {
            final MusicSet oldSet = musicSet;
            // Same id and song count with the new title; the rename event carries this as the new
            // set beside the old one.
            final MusicSet newSet = new MusicSet(oldSet.getId(), title, oldSet.getMusicCount());
            BackgroundTask.execute(() -> {
                MusicDataManager.getInstance().renameMusicSet(oldSet, title);
                runOnUiThread(() -> onSaved());
                AudioController.getInstance().notifyListeners(new MusicSetRenameEvent(oldSet, newSet));
                AudioController.getInstance().notifyDataChanged();
            });
        }
    }

    private void onSaved() {
        ToastUtil.show(this, R.string.audio_editor_succeed);
        finish();
    }
}
