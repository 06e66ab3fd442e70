/*
 * Wraps one private SharedPreferences file: put stores a Boolean as a boolean and any other value
 * as its String.valueOf text. get reads a boolean only when the default is a Boolean, and a string
 * otherwise.
 */
package games.h365.sdk.floatballwidget.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The float ball's values in one preferences file. get returns the type of its default.
 */
public class SPUtils
{
    private static final String FILE_NAME = "h365_float_ball";

    private static SharedPreferences sp(Context context)
    {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value)
    {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) value);
        }
        else
        {
            // An Integer 5 is stored as "5", so it comes back only through a non-Boolean default,
            // and as the String "5", not an Integer.
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk asynchronously and reports no result.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject)
    {
        if (defaultObject instanceof Boolean)
        {
            return sp(context).getBoolean(key, (Boolean) defaultObject);
        }
        // The default is turned into text too, so a default of 0 returns "0" when the key is
        // absent.
        return sp(context).getString(key, String.valueOf(defaultObject));
    }

    public static void clear(Context context)
    {
        sp(context).edit().clear().apply();
    }
}
