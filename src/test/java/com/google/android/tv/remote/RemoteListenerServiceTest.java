/*
 * Checks how the listener service reacts when the TV capability changes. A reachable TV posts a
 * notification that opens the remote. Losing the TV removes that notification, or, with the remote
 * in front, toasts and closes it. Other capabilities and null are ignored, and a suspended
 * connection makes the TV unreachable and turns app switching off.
 */
package com.google.android.tv.remote;

import static com.google.android.tv.remote.TestSupport.PHONE;
import static com.google.android.tv.remote.TestSupport.TV_REACHABLE;
import static com.google.android.tv.remote.TestSupport.idle;
import static com.google.android.tv.remote.TestSupport.replyAppSwitch;
import static com.google.android.tv.remote.TestSupport.startRemote;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.wearable.PairedPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoteListenerServiceTest {
  private RemoteListenerService mService;
  private ShadowNotificationManager mNotifications;

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
    // The service is created but not bound or started; the tests call its callback directly.
    mService = Robolectric.buildService(RemoteListenerService.class).create().get();
    mNotifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE));
  }

  /**
   * Delivers a change for the named capability and runs the main looper, so its effects land
   * before the checks.
   */
  private void capabilityChanged(String capability) {
    mService.onCapabilityChanged(PairedPhone.capability(capability));
    idle();
  }

  @Test
  public void reachableTvPostsNotificationThatOpensTheRemote() {
    PairedPhone.connectNode(PHONE, TV_REACHABLE);
    capabilityChanged(TV_REACHABLE);

    Notification notification = mNotifications.getNotification(0);
    assertEquals("TV remote", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Use your watch as a remote for your TV",
        notification.extras.getString(Notification.EXTRA_TEXT));
    // A single 200 ms vibration. Content action 0 makes tapping the notification run its first
    // action, which opens RemoteActivity.
    assertArrayEquals(new long[] {200}, notification.vibrate);
    assertEquals(0, new Notification.WearableExtender(notification).getContentAction());
    Intent opens = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
    assertEquals(RemoteActivity.class.getName(), opens.getComponent().getClassName());
    assertTrue(shadowOf(notification.actions[0].actionIntent).isActivityIntent());

    // Once the node is gone, the same change removes the notification.
    PairedPhone.disconnectNode(PHONE);
    capabilityChanged(TV_REACHABLE);
    assertEquals(0, mNotifications.size());
  }

  @Test
  public void remoteScreenInFrontClosesWhenTvBecomesUnreachable() {
    PairedPhone.connectNode(PHONE, TV_REACHABLE);
    RemoteActivity activity = startRemote();
    capabilityChanged(TV_REACHABLE);
    // With the remote in front, no notification is posted.
    assertEquals(0, mNotifications.size());

    PairedPhone.disconnectNode(PHONE);
    capabilityChanged(TV_REACHABLE);
    assertEquals("TV unreachable", ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void otherOrMissingCapabilitiesAreIgnored() {
    PairedPhone.connectNode(PHONE, "/other_capability");
    capabilityChanged("/other_capability");
    // Null reaches both the service and DataLayer directly; neither throws, and the TV stays
    // unreachable.
    mService.onCapabilityChanged(null);
    DataLayer.getInstance(mService).handleCapabilityChange(null);
    idle();

    assertEquals(0, mNotifications.size());
    assertFalse(DataLayer.getInstance(mService).isTvReachable());
  }

  @Test
  public void suspendedConnectionMakesTvUnreachable() {
    PairedPhone.connectNode(PHONE, TV_REACHABLE);
    RemoteActivity activity = startRemote();
    replyAppSwitch(PHONE, new byte[] {1});
    DataLayer dataLayer = DataLayer.getInstance(activity);
    assertTrue(dataLayer.isAppSwitchAvailable());

    // Suspension clears both flags and hides recents, and a later reply of 1 is ignored while the
    // TV is unreachable.
    dataLayer.onConnectionSuspended(1);    // as the client reports it
    idle();
    assertFalse(dataLayer.isTvReachable());
    assertFalse(dataLayer.isAppSwitchAvailable());
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_recents).getVisibility());
    replyAppSwitch(PHONE, new byte[] {1});
    assertFalse(dataLayer.isAppSwitchAvailable());
  }
}
