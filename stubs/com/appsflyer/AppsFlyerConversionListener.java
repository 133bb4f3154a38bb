// Stand-in for the AppsFlyer SDK (an ad-attribution service): the listener that BrandApplication
// implements and DeeplinkCallback calls.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
  void onInstallConversionDataLoaded(Map<String, String> conversionData);

  void onInstallConversionFailure(String errorMessage);

  void onAppOpenAttribution(Map<String, String> conversionData);

  void onAttributionFailure(String errorMessage);
}
