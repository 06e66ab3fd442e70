package games.h365.sdk.floatballwidget.floatball;

public class FloatBallConfig
{
    /** Where the ball first stands on the screen. */
    public enum Gravity
    {
        LEFT_BOTTOM
    }

    public int mSize;
    /** The ball stays hidden after init until show. */
    public boolean mHidden;
    public Gravity mGravity;

    public FloatBallConfig(int size, boolean hidden, Gravity gravity)
    {
        mSize = size;
        mHidden = hidden;
        mGravity = gravity;
    }
}
