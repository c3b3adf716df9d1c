/*
 * Looks up the writing-script subtag of a Locale by calling two static methods of the platform
 * class libcore.icu.ICU through reflection. Both methods are resolved once, when the class loads.
 * getScript first expands the locale with likely subtags, then passes the expanded name to the
 * script lookup. If the reflective methods were not found, the expansion step falls back to the
 * plain locale string and the script lookup yields null.
 */
package android.support.v4.icu;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

final class ICUCompat {
    private static Method getScriptMethod;

    private static Method addLikelySubtagsMethod;

    static {
        try {
            Class icuClass = Class.forName("libcore.icu.ICU");
            if (icuClass != null) {
                getScriptMethod = icuClass.getMethod("getScript", new Class[]{String.class});
                addLikelySubtagsMethod = icuClass.getMethod("addLikelySubtags", new Class[]{String.class});
            }
        } catch (Exception e) {
            getScriptMethod = null;
            addLikelySubtagsMethod = null;
            Log.w("ICUCompatIcs", e);
        }
    }

    /**
     * Returns null when the method handle is missing or the reflective call fails; such exceptions
     * are logged, not rethrown.
     */
    private static String invokeGetScript(String localeName) {
        try {
            if (getScriptMethod != null) {
                Object[] args = new Object[1];
                args[0] = localeName;
                return (String) getScriptMethod.invoke(null, args);
            }
        } catch (IllegalAccessException e) {
            Log.w("ICUCompatIcs", e);
        } catch (InvocationTargetException e2) {
            Log.w("ICUCompatIcs", e2);
        }
        return null;
    }

    public static String getScript(Locale locale) {
        String script;
        String fullName = addLikelySubtags(locale);
        if (fullName != null) {
            script = invokeGetScript(fullName);
        } else {
            script = null;
        }
        return script;
    }

    /**
     * On a missing handle or a failed call this returns the unexpanded locale string, such as
     * "en_US", so getScript then asks for the script of that string instead of getting null.
     */
    private static String addLikelySubtags(Locale locale) {
        String localeName = locale.toString();
        try {
            if (addLikelySubtagsMethod != null) {
                Object[] args = new Object[1];
                args[0] = localeName;
                return (String) addLikelySubtagsMethod.invoke(null, args);
            }
        } catch (IllegalAccessException e) {
            Log.w("ICUCompatIcs", e);
        } catch (InvocationTargetException e2) {
            Log.w("ICUCompatIcs", e2);
        }
        return localeName;
    }
}
