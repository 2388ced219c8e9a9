package com.google.android.tv.remote;

import android.util.Log;

import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Handles events we care about in the Android Wear data layer.  Namely,
 * discovering if the TV is reachable via changes to device capability.
 */
public class RemoteListenerService extends WearableListenerService {
  @Override
  public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
    if (capabilityInfo == null) {
      Log.w("AtvRemote.WearLstnrSrvc", "Received invalid capability info");
      return;
    }

    // Only the TV-reachable capability is forwarded to DataLayer. Other capability changes are
    // ignored.
    if (capabilityInfo.getName().equals("/android_tv_remote/tv_reachable")) {
      DataLayer dataLayer = DataLayer.getInstance(this);
      dataLayer.handleCapabilityChange(capabilityInfo);
    }
  }
}
