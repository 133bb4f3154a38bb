// Stand-in for the AppsFlyer SDK (an ad-attribution service): the callback type that
// DeeplinkCallback implements, under the SDK's own names.
package com.appsflyer;

import java.util.Map;

final class s {
  interface c {
    void ˊ(Map<String, String> map);

    void ˎ(String str);
  }
}
