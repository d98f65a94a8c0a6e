package myutil.util.view.draggridview;

/**
 * Adapter side of a drag-to-reorder grid.
 */
public interface DragGridBaseAdapter {
    /**
     * Moves the item at oldPosition to newPosition.
     */
    void reorderItems(int oldPosition, int newPosition);

    /**
     * Hides the item at hidePosition while it is being dragged.
     */
    void setHideItem(int hidePosition);
}
