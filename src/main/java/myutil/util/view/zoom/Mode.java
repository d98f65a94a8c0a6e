package myutil.util.view.zoom;

/**
 * What a touch gesture is doing: not decided yet, panning with one finger, or zooming with two.
 */
public enum Mode {
    UNDEFINED, PAN, ZOOM
}
