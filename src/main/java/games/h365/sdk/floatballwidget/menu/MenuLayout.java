/*
 * Holds two inflated menu panels, one for each side of the screen, and slides the one that fits
 * the current side in or out. setArc stores the start angle, and isLeft reads it to pick the side.
 * computeChildFrame then shows one panel, hides the other and builds its frame from an x offset
 * and the vertical middle of the screen. switchState flips the open flag and starts a ScrollRunner
 * with this layout as its ICarrier: onMove lays the panel out at the x it is given, and onDone
 * ends the slide and, after a close, asks the parent FloatMenu to remove itself. While isMoving is
 * set, layout requests and onLayout are skipped, so the runner's placement is not undone.
 */
package games.h365.sdk.floatballwidget.menu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import games.h365.sdk.R;
import games.h365.sdk.floatballwidget.FloatBallManager;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;
import games.h365.sdk.floatballwidget.runner.ICarrier;
import games.h365.sdk.floatballwidget.runner.ScrollRunner;
import games.h365.sdk.floatballwidget.utils.SPUtils;

public class MenuLayout extends ViewGroup implements ICarrier
{
    /**
     * Preference key under which SPUtils stores the notice red dot state; read in
     * setItemClickAction, written by setNoticeItemRedDot.
     */
    public static final String SP_IS_SHOW_NOTICE_RED = "isShowNoticeRed";

    /**
     * Side code from FloatMenu; read by onLayout and replaced by setArc and switchState.
     */
    private int position = FloatMenu.LEFT_CENTER;
    private FloatBallManager mFloatBallManager;
    private FloatBallConfig floatBallConfig;
    /**
     * Measured width of floatLeftView, set in switchState and used as the slide distance on both
     * sides.
     */
    private int mRadius;

    /**
     * Only mFromDegrees decides the side, through isLeft; setArc compares both angles to skip
     * unchanged updates. Its starting value of 0 counts as left until setArc is called.
     */
    private float mFromDegrees;
    private float mToDegrees;

    private int centerX = 0;
    private int centerY = 0;

    /**
     * Copied from the manager once in the constructor; onMeasure and the right-side frame use
     * them.
     */
    private int screenWidth;
    private int screenHeight;
    private View floatLeftView;
    private View floatRightView;

    private ScrollRunner mRunner;
    private boolean mExpanded = false;

    // menu is moving? should take care. can't get the right-state when moving.
    private boolean isMoving = false;

    public MenuLayout(Context context, FloatBallManager floatBallManager, FloatBallConfig floatBallConfig)
    {
        this(context, floatBallManager, floatBallConfig, null);
    }

    public MenuLayout(Context context, FloatBallManager floatBallManager, FloatBallConfig floatBallConfig, AttributeSet attrs)
    {
        super(context, attrs);
        this.mFloatBallManager = floatBallManager;
        this.floatBallConfig = floatBallConfig;
        this.screenWidth = floatBallManager.mScreenWidth;
        this.screenHeight = floatBallManager.mScreenHeight;
        mRunner = new ScrollRunner(this);

        // Lets getChildDrawingOrder decide which panel draws on top.
        setChildrenDrawingOrderEnabled(true);

        // Inflated with attachToRoot false, so addView can supply its own wrap-content params.
        floatLeftView = LayoutInflater.from(context).inflate(R.layout.view_float_left, this, false);
        ViewGroup.LayoutParams layoutParamsLeft = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(floatLeftView, layoutParamsLeft);

        floatRightView = LayoutInflater.from(context).inflate(R.layout.view_float_right, this, false);
        ViewGroup.LayoutParams layoutParamsRight = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(floatRightView, layoutParamsRight);

        setItemClickAction();
    }

    private void setItemClickAction()
    {
        floatLeftView.findViewById(R.id.h_coins_balance_left).setOnClickListener(view ->
        {
            mFloatBallManager.onFloatItemClick(view, FloatMenu.MENU_SYNC_H_COINS_BALANCE);
        });
        floatRightView.findViewById(R.id.h_coins_balance_right).setOnClickListener(view ->
        {
            mFloatBallManager.onFloatItemClick(view, FloatMenu.MENU_SYNC_H_COINS_BALANCE);
        });

        floatLeftView.findViewById(R.id.h_coins_item).setOnClickListener(view ->
        {
            this.mFloatBallManager.onFloatItemClick(view, FloatMenu.MENU_TOP_UP);
        });
        floatRightView.findViewById(R.id.h_coins_item).setOnClickListener(view ->
        {
            this.mFloatBallManager.onFloatItemClick(view, FloatMenu.MENU_TOP_UP);
        });

        floatLeftView.findViewById(R.id.account_item).setOnClickListener(view ->
        {
            this.mFloatBallManager.onFloatItemClick(view, FloatMenu.MENU_FORGOT_PASSWORD);
        });
        floatRightView.findViewById(R.id.account_item).setOnClickListener(view ->
        {
            this.mFloatBallManager.onFloatItemClick(view, FloatMenu.MENU_FORGOT_PASSWORD);
        });

        floatLeftView.findViewById(R.id.faq_item).setOnClickListener(view ->
        {
            this.mFloatBallManager.onFloatItemClick(view, FloatMenu.MENU_FAQ);
        });
        floatRightView.findViewById(R.id.faq_item).setOnClickListener(view ->
        {
            this.mFloatBallManager.onFloatItemClick(view, FloatMenu.MENU_FAQ);
        });

        floatLeftView.findViewById(R.id.cs_item).setOnClickListener(view ->
        {
            this.mFloatBallManager.onFloatItemClick(view, FloatMenu.MENU_CS);
        });
        floatRightView.findViewById(R.id.cs_item).setOnClickListener(view ->
        {
            this.mFloatBallManager.onFloatItemClick(view, FloatMenu.MENU_CS);
        });

        // Restores the saved red dot state, defaulting to hidden; setNoticeItemRedDot writes the
        // value back as well.
        Boolean isShowNoticeRed = (Boolean) SPUtils.get(getContext(), SP_IS_SHOW_NOTICE_RED, false);
        setNoticeItemRedDot(isShowNoticeRed);
        floatLeftView.findViewById(R.id.notice_item).setOnClickListener(view ->
        {
            this.mFloatBallManager.onFloatItemClick(view, FloatMenu.MENU_NOTICE);
        });
        floatRightView.findViewById(R.id.notice_item).setOnClickListener(view ->
        {
            this.mFloatBallManager.onFloatItemClick(view, FloatMenu.MENU_NOTICE);
        });
    }

    /**
     * Builds the frame for the visible panel and sets both panels' visibility on every call. On
     * the left side offset is the panel's right edge; on the right side it shifts the panel from
     * screenWidth − width. Example on the right with screen width 1080 and panel width 300: offset
     * 0 gives 780..1080, and offset 300 gives 1080..1380, just past the edge.
     */
    private Rect computeChildFrame(int centerX, int centerY, int offset)
    {
        // On the left side floatRightView is shown, and on the right side floatLeftView.
        if (isLeft())
        {
            floatRightView.setVisibility(VISIBLE);
            floatLeftView.setVisibility(GONE);
            
            int width = floatRightView.getMeasuredWidth();
            int height = floatRightView.getMeasuredHeight() / 2;

            return new Rect(offset - width, centerY - height, offset, centerY + height);
        }

        floatRightView.setVisibility(GONE);
        floatLeftView.setVisibility(VISIBLE);

        int width = floatLeftView.getMeasuredWidth();
        int height = floatLeftView.getMeasuredHeight() / 2;

        return new Rect(this.screenWidth - width + offset, centerY - height, this.screenWidth + offset, centerY + height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            // Children take their natural size, while the layout itself always claims the
            // manager's full screen size, whatever the parent asks.
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
        setMeasuredDimension(this.screenWidth, this.screenHeight);
    }

    /**
     * Sets the centers for a side code; every side uses half the screen height for centerY, and an
     * unknown code leaves both unchanged.
     */
    public void computeCenterXY(int position)
    {
        int screenWidth = this.screenWidth;
        int screenHeight = this.screenHeight;
        switch (position)
        {
            case FloatMenu.LEFT_CENTER:
                centerX = 0;
                centerY = screenHeight / 2;
                break;
            case FloatMenu.CENTER:
                centerX = screenWidth / 2;
                centerY = screenHeight / 2;
                break;
            case FloatMenu.RIGHT_CENTER:
                centerX = screenWidth;
                centerY = screenHeight / 2;
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (!isMoving)
        {
            computeCenterXY(position);

            // Closed, offset 0 puts the panel's right edge at x 0 on the left side, and offset
            // screenWidth moves the panel a full screen width past its resting spot on the right
            // side. Open, the left side uses floatLeftView's width as the right edge, and the
            // right side rests against the screen edge.
            int offset = isLeft() ? 0 : this.mFloatBallManager.mScreenWidth;

            if (isExpanded())
            {
                offset = isLeft() ? floatLeftView.getMeasuredWidth() : 0;
            }
            layoutItem(offset);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i)
    {
        // Natural order on the left side, reversed on the right; with the two panels, the one
        // shown on each side (floatRightView on the left, floatLeftView on the right) is drawn
        // last.
        int result = isLeft() ? i : childCount - i - 1;
        return result;
    }

    private boolean isLeft()
    {
        // A quarter of the start angle, truncated: 270 gives 3 and 0 gives 0 (left), while 90
        // gives 1 (right).
        int flag = (int) (mFromDegrees / 90);

        return flag == 0 || flag == 3;
    }

    private void layoutItem(int offset)
    {
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            // Every child gets the same frame from computeChildFrame; the order only changes which
            // index is laid out first, and the hidden panel is GONE.
            int index = getChildDrawingOrder(count, i);
            Rect childFrame = computeChildFrame(centerX, centerY, offset);
            View child = getChildAt(index);

            child.layout(childFrame.left, childFrame.top, childFrame.right, childFrame.bottom);
        }
    }

    @Override
    public void requestLayout()
    {
        // Layout requests, including those from the setVisibility calls in computeChildFrame, are
        // dropped while a slide runs.
        if (!isMoving)
        {
            super.requestLayout();
        }
    }

    public void switchState(int position, int duration)
    {
        this.position = position;
        // The flag flips before the slide starts, so isExpanded already reports the target state
        // during the motion.
        mExpanded = !mExpanded;
        isMoving = true;
        View child = floatLeftView;
        // Measured here so the slide distance is known even before the first layout.
        child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mRadius = child.getMeasuredWidth();
        if (isLeft())
        {
            int startY = 0;
            // Left side, as the x of the panel's right edge: opening goes from 0 to mRadius,
            // closing from mRadius to −mRadius.
            int fromX = mExpanded ? 0 : mRadius;
            int toX = mExpanded ? mRadius : -mRadius;

            mRunner.start(fromX, startY, toX, startY, duration);
        }
        else
        {
            int startY = 0;
            // Right side, as a shift of the panel: opening goes from mRadius to −mRadius, and
            // closing from 0 to mRadius, which ends just past the right edge when the panel width
            // equals mRadius.
            int fromX = mExpanded ? mRadius : 0;
            int toX = mExpanded ? -mRadius : mRadius;

            mRunner.start(fromX, startY, toX, startY, duration);
        }
    }

    @Override
    public void onMove(int initX, int initY, int currentX, int currentY)
    {
        layoutItem(currentX);
    }

    @Override
    public void onDone()
    {
        // Clearing isMoving lets normal layout resume; a finished close hands off to the parent,
        // which must be a FloatMenu for the cast to hold.
        isMoving = false;
        if (!mExpanded)
        {
            FloatMenu floatMenu = (FloatMenu) getParent();
            floatMenu.remove();
        }
    }

    public boolean isExpanded()
    {
        return mExpanded;
    }

    public void setArc(float fromDegrees, float toDegrees, int position)
    {
        // position is stored on every call; the angles, centers and a new layout change only when
        // an angle differs.
        this.position = position;
        if (this.mFromDegrees != fromDegrees || this.mToDegrees != toDegrees)
        {
            this.mFromDegrees = fromDegrees;
            this.mToDegrees = toDegrees;
            computeCenterXY(position);
            requestLayout();
        }
    }

    public void setHCoinsItemVisibility(boolean isVisible)
    {
        // Each visibility setter applies to the same item in both panels, so either side matches.
        int visibility = isVisible ? VISIBLE : GONE;
        floatLeftView.findViewById(R.id.h_coins_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.h_coins_item).setVisibility(visibility);
    }
    public void setAccountItemVisibility(boolean isVisible)
    {
        int visibility = isVisible ? VISIBLE : GONE;
        floatLeftView.findViewById(R.id.account_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.account_item).setVisibility(visibility);
    }
    public void setFAQItemVisibility(boolean isVisible)
    {
        int visibility = isVisible ? VISIBLE : GONE;
        floatLeftView.findViewById(R.id.faq_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.faq_item).setVisibility(visibility);
    }
    public void setCSItemVisibility(boolean isVisible)
    {
        int visibility = isVisible ? VISIBLE : GONE;
        floatLeftView.findViewById(R.id.cs_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.cs_item).setVisibility(visibility);
    }
    public void setNoticeItemVisibility(boolean isVisible)
    {
        int visibility = isVisible ? VISIBLE : GONE;
        floatLeftView.findViewById(R.id.notice_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.notice_item).setVisibility(visibility);
    }
    public void setNoticeItemRedDot(boolean isShow)
    {
        int visibility = isShow ? VISIBLE : GONE;
        floatLeftView.findViewById(R.id.notice_red_dot).setVisibility(visibility);
        floatRightView.findViewById(R.id.notice_red_dot).setVisibility(visibility);
        // Also saves the state, so a new MenuLayout restores it in setItemClickAction.
        SPUtils.put(getContext(), SP_IS_SHOW_NOTICE_RED, isShow);
    }

    public void setExpand(boolean expanded)
    {
        // Sets the flag with no slide and no layout.
        this.mExpanded = expanded;
    }

    /**
     * Writes the text into both panels, so whichever side opens shows the same balance.
     */
    public void setHCoinsBalanceText(String text) {
        ((TextView) floatLeftView.findViewById(R.id.h_coins_balance_text)).setText(text);
        ((TextView) floatRightView.findViewById(R.id.h_coins_balance_text)).setText(text);
    }
}
