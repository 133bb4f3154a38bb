// Stand-in for Play services' AdvertisingIdClient (an ad service, not rebuilt here), which
// DeviceRegistrar reads by reflection. It answers as a device whose user limited ad tracking,
// with one random id for the life of the process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
  private static final String ID = UUID.randomUUID().toString();

  public static Info getAdvertisingIdInfo(Context context) {
    // Play services throws when called on the main thread; this stub never does.
    return new Info(ID, true);
  }

  public static final class Info {
    private final String id;
    private final boolean limitAdTracking;

    public Info(String id, boolean limitAdTracking) {
      this.id = id;
      this.limitAdTracking = limitAdTracking;
    }

    public String getId() {
      return id;
    }

    public boolean isLimitAdTrackingEnabled() {
      return limitAdTracking;
    }
  }
}
