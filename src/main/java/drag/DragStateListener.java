package drag;

/**
 * A view holder told by DragCallback when its row is picked up for dragging and when it is let go.
 */
public interface DragStateListener {

    /**
     * Called when the row is picked up; onDragEnd follows on release.
     */
    void onDragStart();

    void onDragEnd();
}
