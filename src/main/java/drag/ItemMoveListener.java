package drag;

/**
 * An adapter whose rows can be moved by DragCallback: it moves the item in its data (the callback
 * then notifies the move).
 */
public interface ItemMoveListener {

    /**
     * Moves only the data; the callback then notifies the list of the move.
     */
    void onItemMove(int fromPosition, int toPosition);
}
