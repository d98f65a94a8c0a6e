/*
 * An Observable that holds one quotient: the source aspect ratio divided by the cropped aspect
 * ratio. It marks itself changed only when the new value differs.
 */
package myutil.util.view.zoom;

import java.util.Observable;

public class AspectRatio extends Observable {

    private float mAspectRatio;

    public float get() {
        return mAspectRatio;
    }

    public void updateAspectQuotient(float croppedWidth, float croppedHeight, float srcWidth, float srcHeight) {
        // For example, a 1600x900 source in an 800x800 crop gives 1.778 / 1.0, about 1.78.
        float newAspectQuot = srcWidth / srcHeight / (croppedWidth / croppedHeight);

        if (Math.abs(mAspectRatio - newAspectQuot) > 0.0000001) {
            mAspectRatio = newAspectQuot;
            // setChanged alone informs no one; observers hear of the change only when
            // notifyObservers is called.
            setChanged();
        }
    }
}
