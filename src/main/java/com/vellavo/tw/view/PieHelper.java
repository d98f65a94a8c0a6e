package com.vellavo.tw.view;

/**
 * One slice of a PieView, in degrees as Canvas counts them (0 = 3 o'clock, clockwise).
 * Example: 270 to 360 is the top-right quarter.
 */
public class PieHelper {

    private final float startDegree;
    private final float endDegree;

    public PieHelper(float startDegree, float endDegree) {
        this.startDegree = startDegree;
        this.endDegree = endDegree;
    }

    float getStartDegree() {
        return startDegree;
    }

    float getSweep() {
        return endDegree - startDegree;
    }
}
