/*
 * Turns Android-style dimen resource XML into a map from dimen name to pixel value. parseDimens
 * walks the pull parser and passes each dimen element's text to parseDimenNoThrow. That method
 * resolves an @dimen/ reference from the values collected so far, or else calls parseDimenString.
 * parseDimenString pairs the unit read from the suffix with the number matched by patternValue and
 * converts them with TypedValue.applyDimension and the given DisplayMetrics.
 */
package com.welrelor.container.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.welrelor.crashreporter.CrashReporter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DimenParser {
    private static final String LOG_TAG = "DimenParser";

    /**
     * Needs an integer part with an optional minus and fraction, followed only by non-digits:
     * "12.5dp" captures "12.5", while ".5dp" or "12dp5" fail.
     */
    private static final Pattern patternValue = Pattern.compile("^(-?\\d+(\\.\\d)?\\d*)[^\\d]*$");

    public static Map<String, Float> parseDimens(@NonNull XmlPullParser parser, @NonNull DisplayMetrics metrics) throws IOException, XmlPullParserException {
        Map<String, Float> result = new HashMap<>();
        String currentKey = null;
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("dimen".equals(parser.getName())) {
                        currentKey = parser.getAttributeValue(null, "name");
                    }
                    break;

                case XmlPullParser.TEXT:
                    if (currentKey != null) {
                        // Passing the map built so far lets a reference see only dimens defined
                        // earlier in the document; a repeated name overwrites the earlier value.
                        Float value = parseDimenNoThrow(currentKey, parser.getText(), result, metrics);
                        if (value != null) {
                            result.put(currentKey, value);
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    currentKey = null;
                    break;
            }
        }
        return result;
    }

    @Nullable
    public static Float parseDimenNoThrow(@NonNull String key, @Nullable String valueOrReference, @NonNull Map<String, Float> availableDimens, @NonNull DisplayMetrics metrics) {
        if (TextUtils.isEmpty(valueOrReference)) {
            return null;
        }

        // The check runs on untrimmed text, so a reference with leading whitespace goes on to
        // numeric parsing and is reported as a failure; an unknown or empty reference returns null
        // without a report.
        if (valueOrReference.startsWith("@dimen/")) {
            String subKey = valueOrReference.substring("@dimen/".length());
            if (subKey.length() > 0) {
                Float subValue = availableDimens.get(subKey);
                if (subValue != null) {
                    return subValue;
                }
            }

            return null;
        }

        try {
            return parseDimenString(valueOrReference.trim(), metrics);
        } catch (Exception ex) {
            CrashReporter.report(new IllegalArgumentException(key, ex));
            return null;
        }
    }

    public static float parseDimenString(@NonNull String value, @NonNull DisplayMetrics metrics) {
        // Example: "12.5dp" at a density of 2 gives 25 pixels.
        return TypedValue.applyDimension(extractDimenUnit(value), extractDimenValue(value), metrics);
    }

    private static int extractDimenUnit(@NonNull String value) {
        // Only dp, dip and sp suffixes pass; px or a bare number throws, which parseDimenNoThrow
        // reports and turns into null.
        if (value.endsWith("dp") || value.endsWith("dip")) {
            return TypedValue.COMPLEX_UNIT_DIP;

        } else if (value.endsWith("sp")) {
            return TypedValue.COMPLEX_UNIT_SP;

        } else {
            throw new IllegalArgumentException(value);
        }
    }

    private static float extractDimenValue(@NonNull String value) {
        Matcher matcher = patternValue.matcher(value);
        if (!matcher.matches()) {
            throw new IllegalArgumentException(value);
        }

        return Float.parseFloat(matcher.group(1));
    }

}
