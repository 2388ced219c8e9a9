/*
 * Runs on the IntentService worker thread and sends one TV power key message over the Wearable
 * message API. It connects, sends, waits, and disconnects, blocking at each step.
 */
package com.google.android.tv.remote;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Wearable;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * Sends a TV power key event message to the connected phone remote control.
 */
public class SendTvPowerOnService extends IntentService {

  public SendTvPowerOnService() {
    super("SendTvPowerOnService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    GoogleApiClient client = new GoogleApiClient.Builder(this)
        .addApi(Wearable.API).build();
    // Blocks for up to 15 seconds; if the connection fails, the service disconnects and sends
    // nothing.
    ConnectionResult result = client.blockingConnect(15000, TimeUnit.MILLISECONDS);
    if (!result.isSuccess()) {
      client.disconnect();
      return;
    }

    // Five bytes hold a big-endian int keycode followed by one action byte, the same layout and
    // byte 3 that RemoteFragment's clicks send through RemoteActivity.
    ByteBuffer buffer = ByteBuffer.allocate(5);
    buffer.putInt(KeyEvent.KEYCODE_TV_POWER);
    buffer.put((byte) 3);

    PendingResult<MessageApi.SendMessageResult> pendingResult = Wearable.MessageApi.sendMessage(
        client, "android.wear.emote", "/send_key_event", buffer.array());
    // await blocks until the send completes, which is allowed here because this is not the main
    // thread.
    Status status = pendingResult.await().getStatus();

    if (!status.isSuccess()) {
      Log.e("AtvRemote.SndTvPower",
          "Problem sending KEY_TV_ON message to phone remote control.");
    }

    client.disconnect();
  }
}
