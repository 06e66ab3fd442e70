/*
 * These tests drive the FloatBallManager singleton directly on a launched MainActivity, without
 * going through the SDK entry points. Because the singleton outlives each test, launch registers
 * fresh listeners every time: one counts taps and, 100 ms after a tap, posts a balance update; the
 * other records the index of each clicked item. init builds the ball with the LEFT_BOTTOM gravity,
 * and tapBall clicks it and finds the menu window that attaches. After each test, hide removes the
 * windows so none are left behind.
 */
package games.h365.sdk.floatballwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brimetix.game.MainActivity;

import games.h365.sdk.R;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;
import games.h365.sdk.floatballwidget.menu.FloatMenu;
import games.h365.sdk.floatballwidget.menu.MenuLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The float ball widget on the launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallWidgetTest {
    private MainActivity activity;
    /**
     * One shared instance, so whatever a test sets on it carries into the next test unless it is
     * set again.
     */
    private final FloatBallManager manager = FloatBallManager.getInstance();
    private final List<Integer> items = new ArrayList<>();
    private int taps;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // as in the SDK, the balance comes while the menu slides out
        manager.setOnFloatBallClickListener(() -> {
            taps++;
            // The 100 ms delay falls inside the 400 ms that tapBall idles, so the balance lands
            // before the menu is examined.
            new Handler().postDelayed(() -> manager.updateHCoinsBalanceText("1020"), 100);
        });
        manager.setOnFloatBallItemClickListener((v, index) -> items.add(index));
    }

    private void init(boolean hidden) {
        manager.init(activity, new FloatBallConfig(100, hidden, FloatBallConfig.Gravity.LEFT_BOTTOM));
        // Idling lets the ball's window attach before the test inspects it.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void takeTheWindowsAway() {
        manager.hide();
    }

    private FloatMenu tapBall() {
        manager.getFloatBall().performClick();
        // 400 ms covers the slide-out and the delayed balance update posted by the click listener.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view instanceof FloatMenu && view.isAttachedToWindow()) {
                return (FloatMenu) view;
            }
        }
        throw new AssertionError("no menu window");
    }

    private static MenuLayout layout(FloatMenu menu) {
        // Relies on the MenuLayout being the menu's first child.
        return (MenuLayout) menu.getChildAt(0);
    }

    private static View shown(FloatMenu menu, String side) {
        int id = side.equals("right") ? R.id.h_coins_balance_right : R.id.h_coins_balance_left;
        // Returns the parent of the balance view, which is the whole panel for that side.
        return (View) menu.findViewById(id).getParent();
    }

    @Test
    public void tapSlidesTheMenuOutAndItemsAndBackWork() {
        init(false);
        View ball = manager.getFloatBall();
        assertTrue(ball.isAttachedToWindow());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(0, lp.x);
        // With LEFT_BOTTOM and 100 as the first config value, the ball starts at x 0 and y
        // mScreenHeight - 200.
        assertEquals(manager.mScreenHeight - 200, lp.y);

        // a finger's tap: in touch mode the menu has focus only when it asks for it
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        FloatMenu menu = tapBall();
        assertEquals(1, taps);
        assertTrue(layout(menu).isExpanded());
        // the ball stands on the left: the panel that opens to its right shows
        View panel = shown(menu, "right");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, shown(menu, "left").getVisibility());
        // A right edge above 0 shows the panel was laid out, and the next check keeps its bottom
        // within the screen height.
        assertTrue(panel.getRight() > 0);
        int[] at = new int[2];
        panel.getLocationOnScreen(at);
        assertTrue(at[1] + panel.getHeight() <= manager.mScreenHeight);
        assertTrue(manager.getFloatBall().isAttachedToWindow());

        int[] ids = {R.id.h_coins_balance_right, R.id.h_coins_item, R.id.account_item, R.id.faq_item, R.id.cs_item, R.id.notice_item};
        for (int id : ids) {
            panel.findViewById(id).performClick();
        }
        // The item listener reports the indices 0 to 5 in the order in which the six views are
        // clicked.
        assertEquals(List.of(0, 1, 2, 3, 4, 5), items);

        TextView balance = panel.findViewById(R.id.h_coins_balance_text);
        assertEquals("1020", balance.getText().toString());
        // A width above 0 shows the text was laid out after the delayed update arrived.
        assertTrue(balance.getWidth() > 0);

        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertFalse(layout(menu).isExpanded());
        // After the back key and 400 ms, the menu has collapsed and its window has been removed.
        assertFalse(menu.isAttachedToWindow());
    }

    @Test
    public void hiddenWaitsForShowAndARightBallOpensTheMenuLeftward() {
        init(true);
        // With hidden set to true, the ball is not attached until show() is called.
        assertFalse(manager.getFloatBall().isAttachedToWindow());
        manager.show();
        ShadowLooper.idleMainLooper();
        assertTrue(manager.getFloatBall().isAttachedToWindow());

        // Moving the ball's x to the right edge makes the menu open leftward, so the left panel
        // shows and the right one is gone.
        manager.floatballX = manager.mScreenWidth - 100;
        FloatMenu menu = tapBall();
        assertEquals(View.VISIBLE, shown(menu, "left").getVisibility());
        assertEquals(View.GONE, shown(menu, "right").getVisibility());

        // a touch outside collapses the menu too
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertFalse(menu.isAttachedToWindow());
    }

    @Test
    public void theNoticeRedDotIsKept() {
        init(true);
        FloatMenu menu = tapBall();
        menu.setNoticeItemRedDot(true);
        MenuLayout again = new MenuLayout(activity, manager, new FloatBallConfig(100, true, FloatBallConfig.Gravity.LEFT_BOTTOM));
        // A MenuLayout built afterwards still shows the dot, so the dot's state outlives the view
        // that set it.
        assertEquals(View.VISIBLE, again.findViewById(R.id.notice_red_dot).getVisibility());
        again.setNoticeItemRedDot(false);
        assertEquals(View.GONE, new MenuLayout(activity, manager, new FloatBallConfig(100, true, FloatBallConfig.Gravity.LEFT_BOTTOM))
                .findViewById(R.id.notice_red_dot).getVisibility());
    }
}
