// Stand-in for the AppsFlyer SDK (an ad-attribution service, not rebuilt here): only the members
// that BrandApplication and DeeplinkCallback call. Nothing is tracked or sent.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
  private static final AppsFlyerLib instance = new AppsFlyerLib();
  static final String PREFS = "appsflyer-data";

  /** The conversion listener handed to init. */
  static AppsFlyerConversionListener ˏॱ;

  public static AppsFlyerLib getInstance() {
    return instance;
  }

  public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
    ˏॱ = listener;
    return this;
  }

  /**
   * Empty here, unlike the real SDK, which starts tracking sessions.
   */
  public void startTracking(Application application) {
  }

  /** Saves value under key in the context's SharedPreferences. */
  static void access$1200(Context context, String key, String value) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
  }

  /** Hands the attribution map to the conversion listener. */
  static void access$2900(Map<String, String> attribution) {
    if (ˏॱ != null)
      ˏॱ.onAppOpenAttribution(attribution);
  }
}
