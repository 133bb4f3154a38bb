/*
 * Application entry point that connects crash reporting to analytics before anything else runs. In
 * onCreate it logs the app start, runs library setup and, when a key is configured, starts
 * AppsFlyer tracking.
 */
package com.welrelor.brand;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.welrelor.analytics.Analytics;
import com.welrelor.brand.template.app.BuildConfig;
import com.welrelor.crashreporter.CrashReporter;

import java.util.Map;

public class BrandApplication extends Application {
  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // The reporter is installed in attachBaseContext so it exists before onCreate. Reported
    // throwables are dropped, and only event logs are forwarded to Analytics.
    CrashReporter.setReporter(new CrashReporter.Reporter() {

      @Override
      public void report(Throwable tr) {
      }

      @Override
      public void logEvent(String eventName, String... params) {
        Analytics.getInstance(getApplicationContext()).logEvent(eventName, params);
      }
    });
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Analytics.getInstance(getApplicationContext()).logEvent("app_on_create");
    InitLibs.init(this);

    // AppsFlyer starts only when the build supplies a non-empty key.
    if (!TextUtils.isEmpty(BuildConfig.APPS_FLYER_KEY))
      initAppsFlyer();
  }

  private void initAppsFlyer() {
    AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {
      @Override
      public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
      }

      @Override
      public void onInstallConversionFailure(String errorMessage) {
      }

      @Override
      public void onAppOpenAttribution(Map<String, String> conversionData) {
      }

      @Override
      public void onAttributionFailure(String errorMessage) {
      }
    };
    // init registers the key and listener before startTracking is called; the listener ignores
    // every conversion and attribution callback.
    AppsFlyerLib.getInstance().init(BuildConfig.APPS_FLYER_KEY, listener, getApplicationContext());
    AppsFlyerLib.getInstance().startTracking(this);
  }
}
