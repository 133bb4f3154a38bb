// Stand-in for the Play Store's install-referrer service (a host program, not rebuilt here). Its
// binder speaks the IGetInstallReferrerService AIDL that installreferrer ships and answers the
// referrer that a test's own call set. Tests have Robolectric resolve and bind to it.
package com.google.android.finsky.externalreferrer;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GetInstallReferrerService extends Service {
  private static String referrer;

  public static void setReferrer(String value) {
    referrer = value;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return new IGetInstallReferrerService.Stub() {
      @Override
      public Bundle getInstallReferrer(Bundle request) {
        Bundle answer = new Bundle();
        // Only the referrer is set; Play also adds click and install timestamps.
        answer.putString("install_referrer", referrer);
        return answer;
      }
    };
  }
}
