/*
 * Exercises a deep-link callback built from the library instance, a caller-owned map and a weakly
 * held application context. A listener registered at init copies the map from onAppOpenAttribution
 * and the message from onAttributionFailure into this test's fields. Each test then compares those
 * fields with the JSON string stored under deeplinkAttribution in the library's preferences.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkCallbackTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Only the listener sets this. JUnit builds a new test instance for each method, so it starts
     * null in every test.
     */
    private Map<String, String> opened;
    private String failure;

    /**
     * Each call makes a fresh anonymous listener, so its writes go to the fields of the test
     * instance that called this helper.
     */
    private DeeplinkCallback callback(Map<String, String> shared) {
        AppsFlyerLib lib = AppsFlyerLib.getInstance().init("", new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                opened = conversionData;
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                failure = errorMessage;
            }
        }, context);
        return new DeeplinkCallback(lib, shared, new WeakReference<>(context));
    }

    /**
     * Returns null when nothing has been stored under that key.
     */
    private String saved() {
        return context.getSharedPreferences(AppsFlyerLib.PREFS, Context.MODE_PRIVATE).getString("deeplinkAttribution", null);
    }

    @Test
    public void resultsAreMergedSavedAndHandedOn() throws Exception {
        // A mutable map starting at a=1. After b=2 and then a=3, the test expects the end state
        // {a=3, b=2}, where the later value for a wins over the shared one.
        Map<String, String> shared = new HashMap<>(Collections.singletonMap("a", "1"));
        DeeplinkCallback callback = callback(shared);

        callback.ˊ(Collections.singletonMap("b", "2"));
        callback.ˊ(Collections.singletonMap("a", "3"));

        assertEquals("{a=3, b=2}", opened.toString());
        JSONObject json = new JSONObject(saved());
        // Two keys, not three: the saved JSON holds one entry per key.
        assertEquals(2, json.length());
        assertEquals("3", json.getString("a"));
        assertEquals("2", json.getString("b"));
    }

    @Test
    public void failureSavesAndCallsListener() {
        callback(new HashMap<>(Collections.singletonMap("a", "1"))).ˎ("timeout");

        assertEquals("timeout", failure);
        // The test expects the saved JSON to hold only the shared map's a=1, with the failure
        // message going to the listener.
        assertEquals("{\"a\":\"1\"}", saved());
    }
}
