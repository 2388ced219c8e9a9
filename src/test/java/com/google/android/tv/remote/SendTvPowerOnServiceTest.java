/*
 * Runs the power-on service once per case. With the node connected it sends one TV power key as
 * action 3 and logs nothing. With no node it logs an error. When Play services are reported
 * unavailable it sends nothing and logs nothing.
 */
package com.google.android.tv.remote;

import static com.google.android.tv.remote.TestSupport.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.wearable.PairedPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendTvPowerOnServiceTest {
  private static final String TAG = "AtvRemote.SndTvPower";

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
  }

  private static void startService() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendTvPowerOnService.class);
    // handleIntent runs the intent's work synchronously on the test thread, so the checks can
    // follow at once.
    Robolectric.buildIntentService(SendTvPowerOnService.class, intent).create().handleIntent();
  }

  @Test
  public void sendsTvPowerToThePhoneRemote() {
    PairedPhone.connectNode("android.wear.emote");
    startService();

    assertEquals(List.of(List.of(KeyEvent.KEYCODE_TV_POWER, 3)), keys());
    assertEquals("android.wear.emote", PairedPhone.received().get(0).nodeId);
    assertTrue(ShadowLog.getLogsForTag(TAG).isEmpty());
  }

  @Test
  public void failedSendIsLoggedAndFailedConnectSendsNothing() {
    startService();
    // With no node connected the send fails, and the first entry under the tag is an error.
    assertEquals(Log.ERROR, ShadowLog.getLogsForTag(TAG).get(0).type);

    ShadowLog.clear();
    PairedPhone.connectNode("android.wear.emote");
    PairedPhone.setPlayServicesAvailable(false);
    startService();
    assertTrue(PairedPhone.received().isEmpty());
    assertTrue(ShadowLog.getLogsForTag(TAG).isEmpty());
  }
}
