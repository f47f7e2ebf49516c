package skin;

import android.view.View;

/**
 * Styles one tagged view for a theme. The skin engine hands it every view under a root that has a
 * tag (View.getTag()), or the tag given with ThemeManager.addStyler.
 */
public interface ItemClickHandler {

    /**
     * Styles view, whose tag is tag, with theme. Returns true when the tag was handled here, and
     * false to let the engine's theme store try it.
     */
    boolean applyTheme(Theme theme, Object tag, View view);
}
