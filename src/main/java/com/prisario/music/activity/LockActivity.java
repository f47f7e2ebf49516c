/*
 * Shows the player over the lock screen and keeps its views in step with AudioController. onCreate
 * builds the views and wires the buttons and queue rows to controller calls. It then registers as
 * a PlayerCallback and calls its own callbacks once, so the screen starts with the current track,
 * play state and queue; onDestroy unregisters. Later player changes arrive through onMusicChanged,
 * onPlayingChanged and onPlayListChanged, which update the title, artist, play/pause icon and
 * LockScreenQueueAdapter.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.entity.Music;

import app.dialog2.PlayerCallback;
import app.list.LockScreenQueueAdapter;
import app.player4.AudioController;

import skin.Theme;

/**
 * The lock-screen player, opened over the lock screen when the screen turns on while music plays
 * (ScreenOnManager): the song's title and artist with previous, play or pause, and next buttons,
 * and the play queue.
 */
public class LockActivity extends Activity implements PlayerCallback, View.OnClickListener {
    private TextView titleText;
    private TextView artistText;
    private ImageView playPauseButton;
    private LockScreenQueueAdapter queueAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, LockActivity.class);
        // NEW_TASK lets a Context that is not an Activity start this screen. The other flags keep
        // it out of the recent-apps list and open it without a transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lock-screen display is set before the content view. API 27 and later use
        // setShowWhenLocked; older versions use the window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(R.layout.activity_lock);
        titleText = findViewById(R.id.lock_title);
        artistText = findViewById(R.id.lock_artist);
        playPauseButton = findViewById(R.id.lock_play_pause);
        playPauseButton.setOnClickListener(this);
        findViewById(R.id.lock_previous).setOnClickListener(this);
        findViewById(R.id.lock_next).setOnClickListener(this);
        findViewById(R.id.lock_close).setOnClickListener(this);
        AudioController controller = AudioController.getInstance();
        queueAdapter = new LockScreenQueueAdapter(this, getLayoutInflater());
        // A row plays its song; its favourite and remove marks act on that song.
        queueAdapter.setItemListener((item, view, position) -> {
            if (view.getId() == R.id.music_item_remove) {
                controller.removeMusicAt(position);
            } else if (view.getId() == R.id.music_item_favorite) {
                controller.toggleFavorite((Music) item);
                // The "updateState" payload asks RecyclerView for a partial rebind of only that
                // row after the favourite toggles.
                queueAdapter.notifyItemChanged(position, "updateState");
            } else {
                controller.setMusicList(null, position);
            }
        });
        RecyclerView queue = findViewById(R.id.lock_queue);
        queue.setLayoutManager(new LinearLayoutManager(this));
        queue.setAdapter(queueAdapter);
        // This registration pairs with the removal in onDestroy. The three calls after it fill the
        // views from the controller's current state without waiting for a callback.
        controller.addListener(this);
        onPlayListChanged();
        onMusicChanged(controller.getCurrentMusic());
        onPlayingChanged(controller.isPlaying());
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the controller from calling into, and holding on to, a destroyed
        // activity.
        AudioController.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lock_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.lock_previous) {
            AudioController.getInstance().previous();
        } else if (id == R.id.lock_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.lock_close) {
            // Close only finishes this screen; no controller call is made, so playback goes on.
            finish();
        }
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        playPauseButton.setImageResource(isPlaying ? R.drawable.vector_notify_pause : R.drawable.vector_notify_play);
    }

    @Override
    public void onMusicChanged(Music music) {
        titleText.setText(music.getTitle());
        artistText.setText(music.getArtist());
        queueAdapter.setCurrentMusic(music);
    }

    @Override
    public void onPlayListChanged() {
        queueAdapter.setSongs(AudioController.getInstance().getMusicList(false));
    }

    /**
     * The lock screen shows no progress, play mode or theme, so these callbacks do nothing.
     */
    @Override
    public void onDataChanged(Object obj) {
    }

    @Override
    public void applyTheme(Theme theme) {
    }

    @Override
    public void onPlayModeChanged() {
    }

    @Override
    public void onPositionChanged(int index) {
    }
}
