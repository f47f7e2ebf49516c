package event;

import com.prisario.music.entity.MusicSet;

/**
 * Event sent through AudioController after a music set is renamed; it carries a copy of the set
 * as it was and the renamed set.
 */
public class MusicSetRenameEvent {

    private final MusicSet oldSet;
    private final MusicSet newSet;

    /**
     * oldSet comes first: the copy from before the rename; newSet is the renamed set.
     */
    public MusicSetRenameEvent(MusicSet oldSet, MusicSet newSet) {
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    public MusicSet getOldSet() {
        return oldSet;
    }

    public MusicSet getNewSet() {
        return newSet;
    }
}
