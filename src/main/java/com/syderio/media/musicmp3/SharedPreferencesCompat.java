package com.syderio.media.musicmp3;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {

    /**
     * Looked up once when the class loads. It is null when Editor has no apply(), which sends
     * every call to commit().
     */
    private static final Method sApplyMethod = findApplyMethod();

    // use reflection to search apply method
    private static Method findApplyMethod() {
        try {
            Class clz = SharedPreferences.Editor.class;
            return clz.getMethod("apply");
        } catch (NoSuchMethodException e) {
            // ignore
        }

        return null;
    }

    /**
     * apply the Editor change in background thread if it's available,
     * otherwise call commit instead.
     * <p/>
     * see {@link android.content.SharedPreferences.Editor#apply()}
     *
     * @param editor The Editor.
     */
    public static void apply(SharedPreferences.Editor editor) {
        // try to call editor.apply()
        if (sApplyMethod != null) {
            try {
                // Returns only if invoke succeeds; a reflection failure falls through to commit(),
                // so the change is still written.
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException e) {
                // ignore
            } catch (IllegalAccessException e) {
                // ignore
            }
        }

        // fall back to editor.commit();
        editor.commit();
    }

}
