/*
 * Stand-in for Play services' MessageApi (not served here): sends messages to the nodes of the
 * in-process data layer (see PairedPhone) and hands their messages to the added listeners.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class MessageApi {

  public interface MessageListener {
    void onMessageReceived(MessageEvent messageEvent);
  }

  public static class SendMessageResult {
    private final Status mStatus;

    SendMessageResult(Status status) {
      mStatus = status;
    }

    public Status getStatus() {
      return mStatus;
    }
  }

  MessageApi() {
  }

  public void addListener(GoogleApiClient client, MessageListener listener) {
    PairedPhone.addListener(listener);
  }

  public void removeListener(GoogleApiClient client, MessageListener listener) {
    PairedPhone.removeListener(listener);
  }

  /** Fails with TARGET_NODE_NOT_CONNECTED when no node of that id is connected. */
  public PendingResult<SendMessageResult> sendMessage(
      GoogleApiClient client, String nodeId, String path, byte[] data) {
    boolean sent = client.isConnected() && PairedPhone.receive(nodeId, path, data);
    return new PendingResult<>(new SendMessageResult(
        new Status(sent ? Status.SUCCESS : Status.TARGET_NODE_NOT_CONNECTED)));
  }
}
