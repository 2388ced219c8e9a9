/*
 * Stand-in for Play services' CapabilityApi (not served here): finds the connected nodes of the
 * in-process data layer (see PairedPhone) that advertise a capability.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class CapabilityApi {
  /** Every connected node is reachable here. */
  public static final int FILTER_REACHABLE = 1;

  public static class GetCapabilityResult {
    private final CapabilityInfo mCapability;

    GetCapabilityResult(CapabilityInfo capability) {
      mCapability = capability;
    }

    public Status getStatus() {
      return new Status(Status.SUCCESS);
    }

    public CapabilityInfo getCapability() {
      return mCapability;
    }
  }

  CapabilityApi() {
  }

  public PendingResult<GetCapabilityResult> getCapability(
      GoogleApiClient client, String capability, int nodeFilter) {
    return new PendingResult<>(new GetCapabilityResult(PairedPhone.capability(capability)));
  }
}
