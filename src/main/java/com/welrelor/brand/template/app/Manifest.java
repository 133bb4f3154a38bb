/*
 * Exposes the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.welrelor.brand.template.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.kibo.mobi.benfica.fc.official.keyboard.permission.C2D_MESSAGE";
  }
}
