/*
 * Stand-in for Play services' CapabilityInfo (not served here): a capability and the connected
 * nodes that advertise it.
 */
package com.google.android.gms.wearable;

import java.util.Set;

public class CapabilityInfo {
  private final String mName;
  private final Set<Node> mNodes;

  CapabilityInfo(String name, Set<Node> nodes) {
    mName = name;
    mNodes = nodes;
  }

  public String getName() {
    return mName;
  }

  public Set<Node> getNodes() {
    return mNodes;
  }
}
