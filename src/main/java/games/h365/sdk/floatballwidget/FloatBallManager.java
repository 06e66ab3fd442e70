package games.h365.sdk.floatballwidget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import games.h365.sdk.floatballwidget.floatball.FloatBall;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;
import games.h365.sdk.floatballwidget.menu.FloatMenu;

/**
 * The float ball and its menu in the activity's window. A tap on the ball slides the menu out
 * beside it; once the menu has collapsed, reset takes its window away.
 */
public class FloatBallManager
{
    private static final FloatBallManager sInstance = new FloatBallManager();

    public interface OnFloatBallClickListener
    {
        void onClick();
    }

    public interface OnFloatBallItemClickListener
    {
        void onClick(View v, int itemIndex);
    }

    public int mScreenWidth;
    public int mScreenHeight;
    /** Where the ball stands, from the top left. */
    public int floatballX;
    public int floatballY;

    private WindowManager mWindowManager;
    private FloatBallConfig mConfig;
    private FloatBall mFloatBall;
    private FloatMenu mFloatMenu;
    private OnFloatBallClickListener mBallClickListener;
    private OnFloatBallItemClickListener mItemClickListener;

    public static FloatBallManager getInstance()
    {
        return sInstance;
    }

    public void init(Activity activity, FloatBallConfig config)
    {
        if (mFloatBall != null)
        {
            hide();
        }
        mConfig = config;
        mWindowManager = activity.getWindowManager();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mFloatBall = new FloatBall(activity, this, config);
        mFloatMenu = new FloatMenu(activity, this, config);
        if (!config.mHidden)
        {
            show();
        }
    }

    public void show()
    {
        mFloatBall.attachToWindow(mWindowManager, false);
    }

    public void hide()
    {
        mFloatMenu.detachFromWindow(mWindowManager);
        mFloatBall.detachFromWindow(mWindowManager);
    }

    public FloatBall getFloatBall()
    {
        return mFloatBall;
    }

    public int getBallSize()
    {
        return mConfig.mSize;
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener)
    {
        mBallClickListener = listener;
    }

    public void setOnFloatBallItemClickListener(OnFloatBallItemClickListener listener)
    {
        mItemClickListener = listener;
    }

    public void onFloatBallClick()
    {
        if (mBallClickListener != null)
        {
            mBallClickListener.onClick();
        }
        if (mFloatMenu.attachToWindow(mWindowManager))
        {
            // In touch mode nothing takes focus by itself, and the menu hears BACK only with it.
            mFloatMenu.requestFocus();
        }
    }

    public void onFloatItemClick(View view, int itemIndex)
    {
        if (mItemClickListener != null)
        {
            mItemClickListener.onClick(view, itemIndex);
        }
    }

    public void closeMenu()
    {
        mFloatMenu.closeMenu();
    }

    /**
     * Takes the collapsed menu's window away. Posted, since a collapse inside the menu's own
     * detachFromWindow also ends here.
     */
    public void reset()
    {
        final FloatMenu menu = mFloatMenu;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                menu.detachFromWindow(mWindowManager);
            }
        });
    }

    public void updateHCoinsBalanceText(String text)
    {
        mFloatMenu.updateHCoinsBalanceText(text);
    }
}
