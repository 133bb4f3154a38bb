/*
 * Reads a colors XML document into a map from color name to ARGB int. parseColors walks the
 * pull-parser events and remembers the name attribute of each color start tag until the next end
 * tag. It passes the text in between to parseColorNoThrow together with the map built so far. That
 * map is also how "@color/" references are resolved, so a reference finds only colors defined
 * earlier in the document.
 */
package com.welrelor.container.internal;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.welrelor.crashreporter.CrashReporter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ColorParser {

    private static final String LOG_TAG = "ColorParser";


    /**
     * Returns only at END_DOCUMENT. A value that cannot be parsed, or a reference with no earlier
     * target, is left out instead of failing the whole read, and a later color with the same name
     * replaces an earlier one.
     */
    public static Map<String, Integer> parseColors(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        Map<String, Integer> result = new HashMap<>();
        String colorName = null;

        while (true) {
            int type = parser.next();

            switch (type) {
                case XmlPullParser.END_DOCUMENT:
                    return result;

                // Clearing on every end tag keeps text that follows a closing color tag from being
                // taken as that color's value.
                case XmlPullParser.END_TAG:
                    colorName = null;
                    break;

                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if ("color".equals(name)) {
                        colorName = parser.getAttributeValue(null, "name");
                    }
                    break;

                case XmlPullParser.TEXT:
                    if (colorName != null) {
                        String value = parser.getText();
                        Integer color = parseColorNoThrow(colorName, value, result);
                        if (color != null) {
                            result.put(colorName, color);
                        }
                    }
                    break;
            }
        }
    }

    @Nullable
    public static Integer parseColorNoThrow(@NonNull String key, @Nullable String value,
                                            @NonNull Map<String, Integer> result) {
        if (!TextUtils.isEmpty(value)) {
            // For "@color/accent" the name is "accent", looked up among the colors parsed so far;
            // a bare "@color/" falls through to null.
            if (value.startsWith("@color/")) {
                // Reference to another color
                String name = value.substring("@color/".length());
                if (name.length() > 0) {
                    return result.get(name);
                }

            } else {
                try {
                    // A value Color.parseColor rejects is reported under the color's key and
                    // yields null.
                    return Color.parseColor(value.trim());
                } catch (Throwable t) {
                    CrashReporter.report(new IllegalArgumentException(key, t));
                }
            }
        }

        return null;
    }

}
