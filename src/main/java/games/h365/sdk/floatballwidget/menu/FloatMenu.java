/*
 * Shows the float ball's pop-out menu as its own window overlay: a FrameLayout as wide as the
 * screen that wraps one MenuLayout and opens or closes it with a slide. attachToWindow places the
 * window beside the ball using the manager's ball coordinates, picks a side, and sets the
 * MenuLayout's gravity and arc. It then starts the opening slide and adds the window; after the
 * slide time it detaches and re-attaches the ball. Closing goes through toggle, from a touch
 * release, from closeMenu, or from the back key (which calls the manager's closeMenu). When a
 * closing slide ends, MenuLayout calls remove, which resets the manager; isAdded keeps attach and
 * detach from running twice.
 */
package games.h365.sdk.floatballwidget.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import games.h365.sdk.floatballwidget.FloatBallManager;
import games.h365.sdk.floatballwidget.FloatBallUtil;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;

public class FloatMenu extends FrameLayout
{
    /**
     * Side codes returned by computeMenuLayout and passed to refreshPathMenu and MenuLayout;
     * computeMenuLayout itself only ever returns LEFT_CENTER or RIGHT_CENTER.
     */
    public final static int LEFT_CENTER = 1;
    public final static int CENTER = 2;
    public final static int RIGHT_CENTER = 3;
    /**
     * Item codes handed to the manager's onFloatItemClick by MenuLayout's click listeners; both
     * side panels send the same code for the same item.
     */
    public final static int MENU_SYNC_H_COINS_BALANCE = 0;
    public final static int MENU_TOP_UP = 1;
    public final static int MENU_FORGOT_PASSWORD = 2;
    public final static int MENU_FAQ = 3;
    public final static int MENU_CS = 4;
    public final static int MENU_NOTICE = 5;

    private ImageView mIconView;
    private int mBallSize;
    private int mSize;
    /**
     * Slide length passed to the menu runner, and also the delay in milliseconds before the ball
     * is re-attached in attachToWindow.
     */
    private int mDuration = 250;
    private WindowManager.LayoutParams mLayoutParams;
    private MenuLayout mMenuLayout;
    /**
     * Set in attachToWindow and cleared in detachFromWindow, so a repeated call to either does
     * nothing.
     */
    private boolean isAdded = false;

    private FloatBallManager floatBallManager;
    private FloatBallConfig ballConfig;
    private boolean mListenBackEvent = true;
    /**
     * Side chosen by the last attachToWindow; toggle reuses it for every later open or close
     * slide.
     */
    private int mPosition;

    public FloatMenu(Context context, FloatBallManager floatBallManager, FloatBallConfig config)
    {
        super(context);
        this.floatBallManager = floatBallManager;
        this.ballConfig = config;
        // The window spans the full screen width; computeMenuLayout depends on this when placing
        // it on the right.
        mSize = this.floatBallManager.mScreenWidth;
        init(context);
    }

    private void init(Context context)
    {
        initLayoutParams(context);
        mBallSize = this.floatBallManager.getBallSize();
        mLayoutParams.height = ballConfig.mSize * 2;
        mLayoutParams.width = mSize;
        addMenuLayout(context);
        addControlLayout(context);
        // Focusable in touch mode lets the window take key events, so the back key reaches the
        // listener; only the key-down of BACK is handled and every other key is passed on.
        if (mListenBackEvent)
        {
            this.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            floatBallManager.closeMenu();
                            return true;
                        }
                    }
                    return false;
                }
            });
            this.setFocusableInTouchMode(true);
        }
    }

    private void addControlLayout(Context context)
    {
    }

    private void addMenuLayout(Context context)
    {
        mMenuLayout = new MenuLayout(context, floatBallManager, ballConfig);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(mMenuLayout, layoutParams);
        // Starts hidden; toggle makes it visible only when a slide begins.
        mMenuLayout.setVisibility(View.INVISIBLE);
    }

    private void initLayoutParams(Context context)
    {
        mLayoutParams = FloatBallUtil.getLayoutParams(context, mListenBackEvent);
    }

    public void removeViewTreeObserver(ViewTreeObserver.OnGlobalLayoutListener victim)
    {
        // removeGlobalOnLayoutListener is the name of the same call before API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            getViewTreeObserver().removeGlobalOnLayoutListener(victim);
        }
        else
        {
            getViewTreeObserver().removeOnGlobalLayoutListener(victim);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Any release, cancel or touch outside the window closes an open menu; returning false
        // leaves the event unconsumed.
        final int action = event.getAction();
        float x = event.getRawX();
        float y = event.getRawY();
        switch (action)
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (mMenuLayout.isExpanded())
                {
                    toggle(mDuration);
                }
                break;
            default:
                break;
        }

        return false;
    }

    public boolean attachToWindow(final WindowManager windowManager)
    {
        if (!isAdded)
        {
            // These first values do not last: computeMenuLayout overwrites both x and y.
            mLayoutParams.x = this.floatBallManager.floatballX;
            mLayoutParams.y = this.floatBallManager.floatballY - mSize / 2;

            mPosition = computeMenuLayout(mLayoutParams);
            refreshPathMenu(mPosition);
            // The window has no width yet, so toggle defers the opening slide until the first
            // global layout after addView.
            toggle(mDuration);
            windowManager.addView(this, mLayoutParams);
            // Once the slide time has passed, the ball is removed and added again, so it is added
            // after the menu window.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    floatBallManager.getFloatBall().detachFromWindow(windowManager);
                    floatBallManager.getFloatBall().attachToWindow(windowManager, true);
                }
            }, mDuration);
            isAdded = true;
            return true;
        }
        return false;
    }

    public void detachFromWindow(WindowManager windowManager)
    {
        if (isAdded)
        {
            // With a zero duration toggle only acts on an open menu, so this collapses an open
            // menu with a zero-length slide and leaves a closed one alone.
            toggle(0);
            mMenuLayout.setVisibility(View.GONE);
            // An Activity context removes the view at once with removeViewImmediate; other
            // contexts use removeView.
            if (getContext() instanceof Activity)
            {
                windowManager.removeViewImmediate(this);
            }
            else
            {
                windowManager.removeView(this);
            }
            isAdded = false;
        }
    }

    /**
     * Runs when the menu is open, or when a positive duration is given even if it is closed, so
     * toggle(0) on a closed menu does nothing. If the view has no width yet, the switch waits for
     * the next global layout, and the listener removes itself after one run.
     */
    private void toggle(final int duration)
    {
        if (mMenuLayout.isExpanded() || duration > 0)
        {
            mMenuLayout.setVisibility(View.VISIBLE);
            if (getWidth() == 0)
            {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        mMenuLayout.switchState(mPosition, duration);
                        removeViewTreeObserver(this);
                    }
                });
            }
            else
            {
                mMenuLayout.switchState(mPosition, duration);
            }
        }
    }

    /**
     * The start angle picks the side in MenuLayout.isLeft: 270 and 0 count as left, 90 as right.
     * Other values keep the old gravity and arc.
     */
    public void refreshPathMenu(int position)
    {
        // The cast holds because FrameLayout turns the plain ViewGroup.LayoutParams from
        // addMenuLayout into its own LayoutParams on addView.
        LayoutParams lp = (LayoutParams) mMenuLayout.getLayoutParams();
        switch (position)
        {
            case RIGHT_CENTER:
                lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                mMenuLayout.setArc(90, 270, position);
                break;
            case CENTER:
                lp.gravity = Gravity.CENTER;
                mMenuLayout.setArc(0, 360, position);
                break;
            case LEFT_CENTER:
                lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                mMenuLayout.setArc(270, 450, position);
                break;
            default:
                break;
        }
        mMenuLayout.setLayoutParams(lp);
    }

    /**
     * Places the window by thirds of the screen width and returns the side. Example with screen
     * width 1080, ball size 60, config size 60, ball at (300, 500): 300 ≤ 360 gives LEFT_CENTER, x
     * = 30, and y = 500 + 30 − (int)(60 / 1.6 = 37.5) = 493.
     */
    public int computeMenuLayout(WindowManager.LayoutParams params)
    {
        int roundWidth = mBallSize;
        int screenWidth = this.floatBallManager.mScreenWidth;
        int y = floatBallManager.floatballY + roundWidth / 2;
        int position;

        if (this.floatBallManager.floatballX <= screenWidth / 3)
        {
            params.x = roundWidth / 2;
            position = LEFT_CENTER;

            y -= (int) (ballConfig.mSize / 1.6f);
        }
        else if (this.floatBallManager.floatballX >= screenWidth * 2 / 3)
        {
            // Because mSize equals the screen width, this comes to −roundWidth / 2.
            params.x = screenWidth - mSize - roundWidth / 2;
            position = RIGHT_CENTER;

            y -= (int) (ballConfig.mSize / 1.6f);
        }
        else
        {
            // The middle third keeps the ball's x and its y without the upward shift, and still
            // opens to the right.
            params.x = this.floatBallManager.floatballX;
            position = RIGHT_CENTER;
        }
        params.y = y;
        return position;
    }

    /**
     * Each of these setters forwards to MenuLayout, which applies it to both side panels.
     */
    public void setHCoinsItemVisibility(boolean isVisible)
    {
        this.mMenuLayout.setHCoinsItemVisibility(isVisible);
    }
    public void setAccountItemVisibility(boolean isVisible)
    {
        this.mMenuLayout.setAccountItemVisibility(isVisible);
    }
    public void setFAQItemVisibility(boolean isVisible)
    {
        this.mMenuLayout.setFAQItemVisibility(isVisible);
    }
    public void setCSItemVisibility(boolean isVisible)
    {
        this.mMenuLayout.setCSItemVisibility(isVisible);
    }
    public void setNoticeItemVisibility(boolean isVisible)
    {
        this.mMenuLayout.setNoticeItemVisibility(isVisible);
    }
    public void setNoticeItemRedDot(boolean isShow)
    {
        this.mMenuLayout.setNoticeItemRedDot(isShow);
    }

    public void closeMenu()
    {
        if (mMenuLayout.isExpanded())
        {
            toggle(mDuration);
        }
    }

    /**
     * Called by MenuLayout once a closing slide finishes; switchState has already set the flag to
     * false, and setExpand sets it false again.
     */
    public void remove()
    {
        this.floatBallManager.reset();
        this.mMenuLayout.setExpand(false);
    }

    /**
     * Sets the balance text on both side panels, so it matches whichever side opens.
     */
    public void updateHCoinsBalanceText(String text) {
        this.mMenuLayout.setHCoinsBalanceText(text);
    }
}
