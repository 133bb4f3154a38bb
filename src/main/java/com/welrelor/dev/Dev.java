/*
 * Reads named settings from the content provider at authority "com.welrelor.dev". The name and
 * default value are passed as URI path segments. The value is the first column of the first row.
 * If the query returns null or no rows, chooseDefault supplies the rel argument instead of
 * defaultValue. The typed getters turn both fallbacks into strings, parse the result, and return
 * rel again when parsing fails.
 */
package com.welrelor.dev;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Dev {
    @Nullable
    public static String getProperty(@NonNull Context context, @NonNull String name, @Nullable String defaultValue, @Nullable String rel) {
        Uri uri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.welrelor.dev")
                .appendPath("property")
                .appendPath(name)
                .appendPath(defaultValue)
                .build();

        // try-with-resources skips the close when query returns null, so a missing provider simply
        // falls through.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToNext() && cursor.getColumnCount() > 0) {
                return cursor.getString(0);
            }
        }
        // The defaultValue argument has no effect on the result here, because chooseDefault
        // returns rel.
        return chooseDefault(defaultValue, rel);
    }

    public static boolean getPropertyBoolean(@NonNull Context context, @NonNull String name, boolean defaultValue, boolean rel) {
        // parseBoolean returns true only for "true", ignoring case. Any other provider text
        // therefore gives false and does not fall back to rel.
        return Boolean.parseBoolean(getProperty(context, name, String.valueOf(defaultValue), String.valueOf(rel)));
    }

    public static int getPropertyInt(@NonNull Context context, @NonNull String name, int defaultValue, int rel) {
        try {
            // Integer.parseInt(null) throws NumberFormatException, so a null property is already
            // covered by this catch.
            return Integer.parseInt(getProperty(context, name, String.valueOf(defaultValue), String.valueOf(rel)));
        } catch (NumberFormatException exc) {
            return chooseDefault(defaultValue, rel);
        }
    }

    public static long getPropertyLong(@NonNull Context context, @NonNull String name, long defaultValue, long rel) {
        try {
            return Long.parseLong(getProperty(context, name, String.valueOf(defaultValue), String.valueOf(rel)));
        } catch (NumberFormatException exc) {
            return chooseDefault(defaultValue, rel);
        }
    }

    public static float getPropertyFloat(@NonNull Context context, @NonNull String name, float defaultValue, float rel) {
        try {
            return Float.parseFloat(getProperty(context, name, String.valueOf(defaultValue), String.valueOf(rel)));
        } catch (NumberFormatException | NullPointerException exc) {
            return chooseDefault(defaultValue, rel);
        }
    }

    public static double getPropertyDouble(@NonNull Context context, @NonNull String name, double defaultValue, double rel) {
        try {
            return Double.parseDouble(getProperty(context, name, String.valueOf(defaultValue), String.valueOf(rel)));
        } catch (NumberFormatException | NullPointerException exc) {
            return chooseDefault(defaultValue, rel);
        }
    }

    // Always falls back to the release value.
    private static <T> T chooseDefault(T defaultValue, T rel) {
        return rel;
    }

}
