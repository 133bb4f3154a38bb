package com.welrelor.dev;

import com.welrelor.brand.template.app.BuildConfig;

public class DebugUtils {

    // This class must not be loaded outside debug builds.
    static {
        if (!BuildConfig.DEBUG) {
            throw new AssertionError();
        }
    }

    @SuppressWarnings("unused")
    public static void ensureUiThread() {
    }
}
