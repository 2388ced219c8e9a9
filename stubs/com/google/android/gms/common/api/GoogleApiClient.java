/*
 * Stand-in for Play services' GoogleApiClient (not served here): a client of the in-process
 * data-layer stand-in (see PairedPhone). It connects while Play services is available there.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.PairedPhone;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public static class Builder {
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

    public Builder(Context context) {
    }

    /**
     * The api argument is ignored in this stub, unlike Play services, where the added APIs decide
     * what the client can use.
     */
    public Builder addApi(Object api) {
      return this;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      mCallbacks.add(callbacks);
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(mCallbacks);
    }
  }

  private final List<ConnectionCallbacks> mCallbacks;
  private volatile boolean mConnected;

  private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
    mCallbacks = callbacks;
  }

  /** Connects, then reports onConnected on the main thread; a failed connect reports nothing. */
  public void connect() {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (blockingConnect(0, TimeUnit.MILLISECONDS).isSuccess()) {
          for (ConnectionCallbacks callbacks : mCallbacks) {
            callbacks.onConnected(null);
          }
        }
      }
    });
  }

  /**
   * The timeout and unit are ignored here, and the result comes at once from PairedPhone, unlike
   * Play services, which blocks for up to the timeout while connecting.
   */
  public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
    mConnected = PairedPhone.isPlayServicesAvailable();
    return new ConnectionResult(
        mConnected ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING);
  }

  public void disconnect() {
    mConnected = false;
  }

  public boolean isConnected() {
    return mConnected;
  }
}
