package recycler;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the music lists: rows slide and fade when added, removed or moved, but a row
 * whose content is refreshed in place is redrawn without the cross-fade, so it does not flicker.
 */
public class MusicItemAnimator extends DefaultItemAnimator {

    public MusicItemAnimator() {
        // With change animations off, a changed row rebinds its own holder instead of cross-fading
        // two holders.
        setSupportsChangeAnimations(false);
    }
}
