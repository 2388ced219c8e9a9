package com.google.android.tv.remote;

import com.google.android.gms.wearable.PairedPhone;

import java.lang.reflect.Field;

/** Clears DataLayer's single instance and the data-layer stand-in between runs. */
final class DataLayerReset {
  private DataLayerReset() {
  }

  static void reset() throws ReflectiveOperationException {
    Field instance = DataLayer.class.getDeclaredField("sInstance");
    instance.setAccessible(true);
    instance.set(null, null);
    PairedPhone.reset();
  }
}
