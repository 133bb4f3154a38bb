/*
 * Library setup hook that BrandApplication.onCreate calls after logging the app start event.
 */
package com.welrelor.brand;

import android.app.Application;

public class InitLibs {
  public static void init(Application application) {
  }
}
