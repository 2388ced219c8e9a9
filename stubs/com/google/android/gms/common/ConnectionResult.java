/*
 * Stand-in for Play services' ConnectionResult (not served here): the outcome of connecting a
 * GoogleApiClient of the in-process data-layer stand-in.
 */
package com.google.android.gms.common;

public class ConnectionResult {
  public static final int SUCCESS = 0;
  public static final int SERVICE_MISSING = 1;

  private final int mStatusCode;

  public ConnectionResult(int statusCode) {
    mStatusCode = statusCode;
  }

  public boolean isSuccess() {
    return mStatusCode == SUCCESS;
  }
}
