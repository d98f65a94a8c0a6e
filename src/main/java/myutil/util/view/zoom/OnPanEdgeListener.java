package myutil.util.view.zoom;

/**
 * Told by ZoomControl when the pan reaches or leaves the image's edge on each axis (e.g. so a
 * pager can take over the swipe once the image can pan no further).
 */
public interface OnPanEdgeListener {
    void onPanEdgeX(boolean atEdge);

    void onPanEdgeY(boolean atEdge);
}
