package games.h365.sdk.floatballwidget.floatball;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import games.h365.sdk.R;
import games.h365.sdk.floatballwidget.FloatBallManager;
import games.h365.sdk.floatballwidget.FloatBallUtil;

/**
 * The ball in its own window; a tap reaches the manager.
 */
public class FloatBall extends ImageView
{
    private final FloatBallManager mManager;
    private final FloatBallConfig mConfig;
    private final WindowManager.LayoutParams mLayoutParams;
    private boolean isAdded = false;

    public FloatBall(Context context, FloatBallManager manager, FloatBallConfig config)
    {
        super(context);
        mManager = manager;
        mConfig = config;
        setImageResource(R.drawable.float_ball);
        setScaleType(ScaleType.FIT_XY);
        mLayoutParams = FloatBallUtil.getLayoutParams(context, false);
        mLayoutParams.width = config.mSize;
        mLayoutParams.height = config.mSize;
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mManager.onFloatBallClick();
            }
        });
    }

    /**
     * Adds the ball's window. The first attach places it by the config's gravity; a reattach keeps
     * where it stands.
     */
    public void attachToWindow(WindowManager windowManager, boolean reattach)
    {
        if (isAdded)
        {
            return;
        }
        if (!reattach && mConfig.mGravity == FloatBallConfig.Gravity.LEFT_BOTTOM)
        {
            mLayoutParams.x = 0;
            // Two sizes up, so that the menu that FloatMenu opens beside the ball shows whole.
            mLayoutParams.y = mManager.mScreenHeight - 2 * mConfig.mSize;
        }
        mManager.floatballX = mLayoutParams.x;
        mManager.floatballY = mLayoutParams.y;
        windowManager.addView(this, mLayoutParams);
        isAdded = true;
    }

    public void detachFromWindow(WindowManager windowManager)
    {
        if (isAdded)
        {
            windowManager.removeViewImmediate(this);
            isAdded = false;
        }
    }

}
