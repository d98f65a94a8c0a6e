package myutil.util.view.zoom;

/**
 * A value moving over time with a velocity, between a minimum and a maximum that subclasses pull
 * it back to (see FallBackSpring). update(now) advances it to the given time.
 */
public abstract class FallBackBase {

    /** Longest step one update advances, so a stalled frame doesn't jump. */
    private static final int MAX_TIMESTEP = 50;

    protected float mPosition;
    protected float mVelocity;
    protected float mMaxPosition = Float.MAX_VALUE;
    protected float mMinPosition = -Float.MAX_VALUE;
    protected long mLastTime;

    public void setState(float position, float velocity, long now) {
        mPosition = position;
        mVelocity = velocity;
        mLastTime = now;
    }

    public float getPosition() {
        return mPosition;
    }

    public void setMaxPosition(float maxPosition) {
        mMaxPosition = maxPosition;
    }

    public void setMinPosition(float minPosition) {
        mMinPosition = minPosition;
    }

    /**
     * Signed distance from the position back into [min, max]: negative above max, positive below
     * min, 0 inside.
     */
    protected float getDistanceToLimit() {
        if (mPosition > mMaxPosition) {
            return mMaxPosition - mPosition;
        } else if (mPosition < mMinPosition) {
            return mMinPosition - mPosition;
        }
        return 0;
    }

    /**
     * True when both the speed and the distance outside the limits are within the tolerances.
     */
    public boolean isAtRest(float velocityTolerance, float positionTolerance) {
        return Math.abs(mVelocity) < velocityTolerance
                && Math.abs(getDistanceToLimit()) < positionTolerance;
    }

    public void update(long now) {
        int dt = (int) (now - mLastTime);
        if (dt > MAX_TIMESTEP) {
            dt = MAX_TIMESTEP;
        }
        if (dt > 0) {
            onUpdate(dt);
        }
        mLastTime = now;
    }

    protected abstract void onUpdate(int millis);
}
