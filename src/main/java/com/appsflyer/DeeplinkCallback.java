package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * Callback handed to s.c; it merges results into the shared attribution map and saves it as JSON
 * under "deeplinkAttribution".
 */
final class DeeplinkCallback implements s.c {
    private AppsFlyerLib appsFlyerLib;
    private Map attributionData;
    private WeakReference contextRef;

    DeeplinkCallback(AppsFlyerLib appsFlyerLib, Map map, WeakReference weakReference) {
        this.appsFlyerLib = appsFlyerLib;
        this.attributionData = map;
        this.contextRef = weakReference;
    }

    @Override
    public final void ˊ(Map<String, String> map) {
        for (String str : map.keySet()) {
            this.attributionData.put(str, map.get(str));
        }
        saveAttribution(this.attributionData);
        AppsFlyerLib.access$2900(this.attributionData);
    }

    @Override
    public final void ˎ(String str) {
        if (AppsFlyerLib.ˏॱ != null) {
            saveAttribution(this.attributionData);
            AppsFlyerLib.ˏॱ.onAttributionFailure(str);
        }
    }

    private void saveAttribution(Map<String, String> map) {
        // The context is weakly held; once it has been collected, the save is skipped without
        // error.
        if (this.contextRef.get() != null) {
            AppsFlyerLib.access$1200((Context) this.contextRef.get(), "deeplinkAttribution", new JSONObject(map).toString());
        }
    }
}
