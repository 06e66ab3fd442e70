/*
 * One runnable reposts itself on the main looper every frame until the elapsed fraction reaches
 * one. Its start, delta and duration fields are shared with run, and start cancels any pending
 * frame before overwriting them, so a new scroll replaces an old one rather than running beside
 * it.
 */
package games.h365.sdk.floatballwidget.runner;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Moves from (startX, startY) by (dx, dy) over duration ms on the main thread, easing out: onMove
 * each frame with the current point, onDone at the end.
 */
public class ScrollRunner implements Runnable
{
    private static final int FRAME_MS = 16;

    private final ICarrier mCarrier;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mStartX;
    private int mStartY;
    private int mDx;
    private int mDy;
    private int mDuration;
    private long mStartTime;

    public ScrollRunner(ICarrier carrier)
    {
        mCarrier = carrier;
    }

    public void start(int startX, int startY, int dx, int dy, int duration)
    {
        mHandler.removeCallbacks(this);
        mStartX = startX;
        mStartY = startY;
        mDx = dx;
        mDy = dy;
        mDuration = duration;
        mStartTime = SystemClock.uptimeMillis();
        // The first frame runs at once on the caller's thread at a fraction near 0; later frames
        // come from the main-looper handler.
        run();
    }

    @Override
    public void run()
    {
        // The elapsed fraction is clamped to 1; a zero or negative duration jumps straight to the
        // end, giving one onMove at the target and then onDone.
        float t = mDuration <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) mDuration);
        // Ease-out curve 1-(1-t)^2: at t=0.5 eased is 0.75, so with dx=100 the point stands 75 px
        // along.
        float eased = 1f - (1f - t) * (1f - t);
        mCarrier.onMove(mStartX, mStartY, mStartX + Math.round(mDx * eased), mStartY + Math.round(mDy * eased));
        if (t < 1f)
        {
            mHandler.postDelayed(this, FRAME_MS);
        }
        else
        {
            mCarrier.onDone();
        }
    }
}
