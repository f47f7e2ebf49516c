package event;

import com.prisario.music.entity.MusicSet;

/**
 * Event sent through AudioController after a user playlist is deleted.
 */
public class MusicSetEvent {

    private final MusicSet musicSet;

    /**
     * Takes the playlist that was just deleted.
     */
    public MusicSetEvent(MusicSet musicSet) {
        this.musicSet = musicSet;
    }
}
