/*
 * Callbacks that a player uses to report to an observer, covering play and pause changes, track
 * starts and stops, and timer, status and visualizer updates.
 */
package app.player;

import com.prisario.mediaplayer.entity.MediaItem;

import playerevent.PlayStatusEvent;
import app.event.StatusEvent;

public interface PlayerListener
{
    void onPlayStateChanged(boolean isPlaying);

    void onPlayStatus(PlayStatusEvent effect);

    void onMusicStarted(MediaItem mediaItem, boolean isPlaying);

    void onMusicStopped(MediaItem mediaItem, boolean isPlaying);

    void onSleepTimerSet(StatusEvent status);

    void setVisualizer(ErrorInfo info);

    void onStopped();
}
