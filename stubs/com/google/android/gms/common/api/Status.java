/*
 * Stand-in for Play services' Status (not served here): the outcome of a call of the in-process
 * data-layer stand-in.
 */
package com.google.android.gms.common.api;

public class Status {
  public static final int SUCCESS = 0;
  public static final int TARGET_NODE_NOT_CONNECTED = 4000;

  private final int mStatusCode;

  public Status(int statusCode) {
    mStatusCode = statusCode;
  }

  public boolean isSuccess() {
    return mStatusCode == SUCCESS;
  }

  @Override
  public String toString() {
    return "Status{statusCode=" + mStatusCode + "}";
  }
}
