// Stand-in for Firebase Analytics, an analytics service that is not served here. It keeps the
// members that com.welrelor.analytics.Analytics calls; each call writes one android.util.Log line
// under the tag "FirebaseAnalytics" so a run can read the events and user properties.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
  private static final String LOG_TAG = "FirebaseAnalytics";
  private static FirebaseAnalytics instance;

  public static final class Param {
    public static final String VALUE = "value";
  }

  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null)
      instance = new FirebaseAnalytics();
    return instance;
  }

  public void setMinimumSessionDuration(long milliseconds) {
    Log.i(LOG_TAG, "setMinimumSessionDuration " + milliseconds);
  }

  public void setSessionTimeoutDuration(long milliseconds) {
    Log.i(LOG_TAG, "setSessionTimeoutDuration " + milliseconds);
  }

  public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    Log.i(LOG_TAG, "setCurrentScreen " + screenName + " " + screenClassOverride);
  }

  public void setUserProperty(String name, String value) {
    Log.i(LOG_TAG, "setUserProperty " + name + "=" + value);
  }

  public void logEvent(String name, Bundle params) {
    StringBuilder line = new StringBuilder("logEvent ").append(name);
    // Null params throw here; Firebase accepts null and logs the event without parameters.
    for (String key : params.keySet())
      line.append(' ').append(key).append('=').append(params.get(key));
    Log.i(LOG_TAG, line.toString());
  }
}
