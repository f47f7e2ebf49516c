package effect;

import util.MusicAction;

/**
 * Volume rule that sets the fade volume; reports whether the volume changed.
 */
public class Volume implements MusicAction<MusicPredicate> {
    private float volume;

    public Volume(float volume) {
        this.volume = volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public boolean perform(MusicPredicate predicate) {
        // The predicate clamps to 0..1; the result tells whether the level changed.
        return predicate.setVolume(volume);
    }
}
