/*
 * Stand-in for Play services' Node (not served here): a device of the in-process data layer.
 */
package com.google.android.gms.wearable;

public class Node {
  private final String mId;

  Node(String id) {
    mId = id;
  }

  public String getId() {
    return mId;
  }

  @Override
  public String toString() {
    return "Node{" + mId + "}";
  }
}
