package app.fragment;

import android.view.View;

/**
 * A fragment with its own "more" menu, which the host screen opens from its toolbar button.
 */
public interface MenuFragment {

    /**
     * Shows the fragment's menu anchored at anchor.
     */
    void showMenu(View anchor);
}
