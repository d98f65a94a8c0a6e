/*
 * Steps a one-dimensional spring motion: while getDistanceToLimit is nonzero, acceleration is
 * stiffness times distance minus damping times velocity, and at zero only friction slows it.
 */
package myutil.util.view.zoom;

public class FallBackSpring extends FallBackBase {

    private float mFriction;
    private float mStiffness;
    private float mDamping;

    public void setFriction(float friction) {
        mFriction = friction;
    }

    public void setSpring(float stiffness, float dampingRatio) {
        mStiffness = stiffness;
        // Ratio 1 with stiffness 100 gives damping 20, which is critical damping for unit mass.
        mDamping = dampingRatio * 2.0f * (float) Math.sqrt(stiffness);
    }

    private float calculateAcceleration() {
        float distance = getDistanceToLimit();
        if (distance == 0) {
            return -mFriction * mVelocity;
        } else {
            return mStiffness * distance - mDamping * mVelocity;
        }
    }

    @Override
    protected void onUpdate(int millis) {
        // Converts milliseconds to seconds, so 16 ms becomes 0.016.
        float elapsed = (float) millis / 1000;
        float acceleration = calculateAcceleration();

        // Position is updated before velocity, so it uses the velocity from the start of the step.
        mPosition += mVelocity * elapsed + 0.5f * acceleration * elapsed * elapsed;
        mVelocity += acceleration * elapsed;
    }
}
