package com.google.android.tv.remote;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default shared preferences.
 */
public class RemotePreferences {

  private static final String KEY_IS_TOS_ACKED = "is_tos_acked";

  /**
   * Saves whether the user has accepted the terms of service.
   */
  public static void setIsTOSAcked(Context context, boolean isTOSAcked) {
    // apply() writes to disk in the background, but later reads in this process already see the
    // new value.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean(KEY_IS_TOS_ACKED, isTOSAcked).apply();
  }
}
