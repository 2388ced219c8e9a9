/*
 * Stand-in for Play services' Wearable entry point (not served here): the APIs of the in-process
 * data layer (see PairedPhone).
 */
package com.google.android.gms.wearable;

public class Wearable {
  public static final Object API = new Object();
  public static final MessageApi MessageApi = new MessageApi();
  public static final CapabilityApi CapabilityApi = new CapabilityApi();

  private Wearable() {
  }
}
