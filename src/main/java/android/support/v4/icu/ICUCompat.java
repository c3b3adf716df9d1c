package android.support.v4.icu;


import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Reaches the platform's internal ICU class by reflection. Every lookup or call failure degrades
 * to a logged warning and a fallback result instead of an exception.
 */
final class ICUCompat {
    private static Method getScriptMethod;

    private static Method addLikelySubtagsMethod;

    static {
        try {
            Class clsForName = Class.forName("libcore.icu.ICU");
            if (clsForName != null) {
                getScriptMethod = clsForName.getMethod("getScript", new Class[]{String.class});
                addLikelySubtagsMethod = clsForName.getMethod("addLikelySubtags", new Class[]{String.class});
            }
        } catch (Exception e) {
            getScriptMethod = null;
            addLikelySubtagsMethod = null;
            Log.w("ICUCompatIcs", e);
        }
    }

    /**
     * Returns null when the method handle is absent or the reflected call throws.
     */
    private static String invokeGetScript(String str) {
        String str2;
        try {
            if (getScriptMethod != null) {
                Object[] objArr = new Object[1];
                objArr[0] = str;
                str2 = (String) getScriptMethod.invoke(null, objArr);
                return str2;
            }
        } catch (IllegalAccessException e) {
            Log.w("ICUCompatIcs", e);
        } catch (InvocationTargetException e2) {
            Log.w("ICUCompatIcs", e2);
        }
        str2 = null;
        return str2;
    }

    /**
     * The script is read after likely subtags are added, because a bare locale such as "en_US" may
     * carry no script of its own. Returns null if either step yields null.
     */
    public static String getScript(Locale locale) {
        String toString;
        String addLikelySubtags = addLikelySubtags(locale);
        if (addLikelySubtags != null) {
            toString = invokeGetScript(addLikelySubtags);
        } else {
            toString = null;
        }
        return toString;
    }

    /**
     * Falls back to locale.toString() when the lookup is unavailable or fails.
     */
    private static String addLikelySubtags(Locale locale) {
        String toString = locale.toString();
        try {
            if (addLikelySubtagsMethod != null) {
                Object[] objArr = new Object[1];
                objArr[0] = toString;
                toString = (String) addLikelySubtagsMethod.invoke(null, objArr);
                return toString;
            }
        } catch (IllegalAccessException e) {
            Log.w("ICUCompatIcs", e);
        } catch (InvocationTargetException e2) {
            Log.w("ICUCompatIcs", e2);
        }
        return toString;
    }
}
