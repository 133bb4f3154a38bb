/*
 * Wraps Firebase Analytics in a process-wide singleton that a Dev property can switch off. When it
 * is off, the Firebase handle stays null and every logging and property method returns without
 * doing anything. Construction also sets version, SDK, locale and time zone user properties. It
 * keeps the first version code ever seen in private preferences, so that value survives upgrades.
 */
package com.welrelor.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welrelor.dev.Dev;

import java.util.Calendar;
import java.util.Locale;

public class Analytics {
  private static final String LOG_TAG = "Analytics";

  private static final String PREFS = "78b2a959";
  private static final String VERSION_CODE_INITIAL = "bde52edb";

  /**
   * This is volatile so that the double-checked locking in getInstance never hands out a partly
   * built object.
   */
  private static volatile Analytics instance;

  @Nullable
  private FirebaseAnalytics fa;


  /**
   * Only the first caller's context is used; contexts passed on later calls are ignored.
   */
  public static Analytics getInstance(@NonNull Context context) {
    if (instance == null) {
      synchronized (Analytics.class) {
        if (instance == null)
          instance = new Analytics(context.getApplicationContext());
      }
    }

    return instance;
  }

  private Analytics(@NonNull Context context) {
    if (Dev.getPropertyBoolean(context, "analytics.enabled", true, true)) {
      fa = FirebaseAnalytics.getInstance(context);
      // Both durations are in milliseconds: a session needs 1 s of activity to count and ends
      // after 15 s of inactivity.
      fa.setMinimumSessionDuration(1000);
      fa.setSessionTimeoutDuration(15000);
    }

    // This runs even when analytics is disabled, so the initial version code is still stored and
    // only the property calls become no-ops.
    afterInit(context);
  }

  private void afterInit(@NonNull Context context) {
    int versionCode = getVersionCode(context);

    SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    // The value is written once. For example, a first run at 530 followed by an upgrade to 539
    // reports version_code_initial 530 and version_code 539.
    if (!sp.contains(VERSION_CODE_INITIAL))
      sp.edit().putInt(VERSION_CODE_INITIAL, versionCode).apply();
    setProperty("version_code_initial", String.valueOf(sp.getInt(VERSION_CODE_INITIAL, versionCode)));
    setProperty("version_code", String.valueOf(versionCode));
    setProperty("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
    setProperty("locale", Locale.getDefault().toString());
    setProperty("language", Locale.getDefault().getLanguage());
    // The offset is in minutes: UTC+3 gives 10800000 / 60000 = 180. If the lookup failed,
    // Integer.MAX_VALUE becomes 35791.
    setProperty("timezone", String.valueOf(getCalendarOffset() / 60000));
  }

  public static int getCalendarOffset() {
    int tzOffset;
    Calendar calendar;
    try {
      calendar = Calendar.getInstance();
      // The offset is taken at the current instant, so daylight saving time is included.
      tzOffset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
    } catch (Throwable tr) {
      tzOffset = Integer.MAX_VALUE;
    }
    return tzOffset;
  }

  private static int getVersionCode(@NonNull Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (Throwable tr) {
      return 0;
    }
  }


  public void setCurrentScreen(@NonNull Activity activity, @Nullable String screenName) {
    // The screen class defaults to the activity's simple class name.
    setCurrentScreen(activity, screenName, activity.getClass().getSimpleName());
  }

  public void setCurrentScreen(@NonNull Activity activity, @Nullable String screenName, @Nullable String screenClassOverride) {
    if (fa != null)
      fa.setCurrentScreen(activity, screenName, screenClassOverride);
  }

  public void setProperty(@NonNull String name, @NonNull String value) {
    if (fa != null)
      fa.setUserProperty(name, value);
  }

  public void logEvent(@NonNull String eventName, double doubleValue) {
    if (fa != null) {
      Bundle data = new Bundle();
      data.putDouble(FirebaseAnalytics.Param.VALUE, doubleValue);
      fa.logEvent(eventName, data);
    }
  }

  public void logEvent(@NonNull String eventName, long longValue) {
    if (fa != null) {
      Bundle data = new Bundle();
      data.putLong(FirebaseAnalytics.Param.VALUE, longValue);
      fa.logEvent(eventName, data);
    }
  }

  public void logEvent(@NonNull String eventName) {
    if (fa != null)
      fa.logEvent(eventName, Bundle.EMPTY);
  }

  /**
   * Values are stored under param1, param2, and so on, in argument order. For example, ("x", "a",
   * "b") sends param1=a and param2=b. A call with only the event name resolves to the
   * single-argument overload instead.
   */
  public void logEvent(@NonNull String eventName, String... params) {
    if (fa != null) {
      Bundle data = new Bundle();
      if (params != null)
        for (int i = 0, cnt = params.length; i < cnt; i++)
          data.putString("param" + (i + 1), params[i]);
      fa.logEvent(eventName, data);
    }
  }

}
