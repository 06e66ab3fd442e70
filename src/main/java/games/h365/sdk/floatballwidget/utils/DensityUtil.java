package games.h365.sdk.floatballwidget.utils;

import android.content.Context;

public class DensityUtil
{
    /** dp to pixels, rounded: 50 dp at density 3.0 is 150 px. */
    public static int dip2px(Context context, float dpValue)
    {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
