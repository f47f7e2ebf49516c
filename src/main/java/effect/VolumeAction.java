/*
 * Copies the saved ReplayGain switch and both preamps into the predicate, which derives the
 * player's gain factor from them.
 */
package effect;

import app.music.MusicPreferences;

import util.MusicAction;

/**
 * Volume rule that loads the saved ReplayGain setting and preamps; reports whether anything
 * changed.
 */
public class VolumeAction implements MusicAction<MusicPredicate> {

    @Override
    public boolean perform(MusicPredicate predicate) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        boolean enabledChanged = predicate.setReplayGainEnabled(preferences.getBoolean("replay_gain", false));
        boolean taggedChanged = predicate.applyPreampWithTag(preferences.getFloat("preamp_with_tag", 0f));
        boolean untaggedChanged = predicate.applyPreampWithoutTag(preferences.getFloat("preamp_without_tag", 0f));
        // Each setter runs first, because chaining the calls in one || would stop at the first
        // change and skip the others.
        return enabledChanged || taggedChanged || untaggedChanged;
    }
}
