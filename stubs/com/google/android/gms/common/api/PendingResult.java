/*
 * Stand-in for Play services' PendingResult (not served here). The in-process data layer has its
 * result at once: await() returns it, and a ResultCallback gets it on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
  private final R mResult;

  public PendingResult(R result) {
    mResult = result;
  }

  public R await() {
    return mResult;
  }

  public void setResultCallback(final ResultCallback<? super R> callback) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        callback.onResult(mResult);
      }
    });
  }
}
