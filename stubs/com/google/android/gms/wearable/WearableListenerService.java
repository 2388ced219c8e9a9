/*
 * Stand-in for Play services' WearableListenerService (not served here). Play services, the host
 * that is not here, hands data-layer events to it; a test or the start plays that host.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

  public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Play services' own returns its listener binder here.
    return null;
  }
}
