/*
 * Holds parameter values grouped by locale string and answers lookups by falling back from the
 * full locale to its language and then to the entry stored under a null locale.
 */
package com.welrelor.container.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class Metadata {

    private final Map<String, Map<String, String>> localized;

    public static final Metadata EMPTY = new Metadata();

    private Metadata() {
        this(Collections.<String, Map<String, String>>emptyMap());
    }

    public Metadata(@NonNull Map<String, Map<String, String>> localized) {
        this.localized = localized;
    }

    @Nullable
    public String resolve(@NonNull String name) {
        return resolve(name, Locale.getDefault());
    }

    @Nullable
    public String resolve(@NonNull String name, @Nullable Locale locale) {
        String result = null;
        if (locale != null) {
            result = resolveInternal(name, locale.toString());
            if (result == null) {
                result = resolveInternal(name, locale.getLanguage());
            }
        }

        if (result == null) {
            result = resolveInternal(name, null);
        }
        return result;
    }

    @Nullable
    private String resolveInternal(@NonNull String name, @Nullable String locale) {
        // The null-locale lookup relies on the stored map accepting a null key, as the HashMap
        // built by MetadataParser does.
        Map<String, String> localeValues = localized.get(locale);
        return (localeValues != null) ? localeValues.get(name) : null;
    }
}
