/*
 * Exposes the app's custom JPUSH_MESSAGE permission name as a static string constant.
 */
package com.pelvafen.parking;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE="com.pelvafen.parking.permission.JPUSH_MESSAGE";
  }
}
