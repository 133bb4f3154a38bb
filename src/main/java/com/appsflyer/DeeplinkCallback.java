/*
 * Receives the outcome of a deep link attribution request as an s.c callback. On success the
 * results are merged into the map given at construction, which is then passed as a JSON string to
 * AppsFlyerLib.access$1200 and as a map to AppsFlyerLib.access$2900. On failure the unchanged map
 * is passed on and AppsFlyerLib.ˏॱ is notified, but only when it is set.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class DeeplinkCallback implements s.c {
    private AppsFlyerLib appsFlyerLib;
    private Map<String, String> attributionData;
    private WeakReference<Context> contextRef;

    DeeplinkCallback(AppsFlyerLib appsFlyerLib, Map<String, String> attributionData, WeakReference<Context> contextRef) {
        this.appsFlyerLib = appsFlyerLib;
        this.attributionData = attributionData;
        this.contextRef = contextRef;
    }

    @Override
    public final void ˊ(Map<String, String> results) {
        // This writes into the caller's own map, so any key that is already present takes the new
        // value from results.
        for (String key : results.keySet()) {
            this.attributionData.put(key, results.get(key));
        }
        saveAttribution(this.attributionData);
        AppsFlyerLib.access$2900(this.attributionData);
    }

    @Override
    public final void ˎ(String errorMessage) {
        if (AppsFlyerLib.ˏॱ != null) {
            saveAttribution(this.attributionData);
            AppsFlyerLib.ˏॱ.onAttributionFailure(errorMessage);
        }
    }

    private void saveAttribution(Map<String, String> map) {
        if (this.contextRef.get() != null) {
            AppsFlyerLib.access$1200(this.contextRef.get(), "deeplinkAttribution", new JSONObject(map).toString());
        }
    }
}
