package app.player;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of the media the video player has loaded, and which audio track plays: the current
 * track is the one the player uses, the target the one asked for, which PlayerSource selects on
 * the player. Track numbers are indices into all the media's tracks, -1 for none.
 */
public class MediaList {
    private MediaPlayer.TrackInfo[] tracks = new MediaPlayer.TrackInfo[0];
    private final List<Integer> audioTracks = new ArrayList<>();
    private int currentTrack = -1;
    private int targetTrack = -1;

    /**
     * Takes the tracks of newly loaded media; the track it plays is both current and target.
     */
    public synchronized void loadTracks(MediaPlayer.TrackInfo[] trackInfos, int currentTrack) {
        tracks = trackInfos == null ? new MediaPlayer.TrackInfo[0] : trackInfos;
        audioTracks.clear();
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i] != null && tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                audioTracks.add(i);
            }
        }
        this.currentTrack = currentTrack;
        this.targetTrack = currentTrack;
    }

    public synchronized void selectTrack(int targetTrack) {
        this.targetTrack = targetTrack;
    }

    public synchronized int getCurrentTrack() {
        return currentTrack;
    }

    public synchronized void setCurrentTrack(int currentTrack) {
        this.currentTrack = currentTrack;
    }

    public synchronized int getTargetTrack() {
        return targetTrack;
    }

    public synchronized int getAudioTrackCount() {
        return audioTracks.size();
    }

    /**
     * The audioIndex-th audio track.
     */
    public synchronized MediaPlayer.TrackInfo getAudioTrack(int audioIndex) {
        return tracks[audioTracks.get(audioIndex)];
    }

    /**
     * The track number of the audioIndex-th audio track, as the player selects it.
     */
    public synchronized int getAudioTrackIndex(int audioIndex) {
        return audioTracks.get(audioIndex);
    }

    /**
     * Which of the audio tracks plays, counted among the audio tracks; -1 when none does.
     */
    public synchronized int getSelectedAudioIndex() {
        return audioTracks.indexOf(currentTrack);
    }
}
