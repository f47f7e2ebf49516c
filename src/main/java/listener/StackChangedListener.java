package listener;

/**
 * Told when a web view's back/forward history changes.
 */
public interface StackChangedListener {
    void onStackChanged(boolean canGoBack, boolean canGoForward);
}
