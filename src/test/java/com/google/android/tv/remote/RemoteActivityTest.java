/*
 * Drives the remote screen through its start-up paths. With a reachable TV it shows the buttons,
 * shows the intro once and sends one app-switch query. Without one it toasts and finishes on a
 * timer, unless the TV becomes reachable first. Ambient mode swaps the buttons for the clock and
 * changes the background colour, and a tap is dropped while the TV is unreachable. Pausing posts a
 * reminder notification that resuming removes. The main looper is run by hand through TestSupport,
 * so times are counted on the simulated clock.
 */
package com.google.android.tv.remote;

import static com.google.android.tv.remote.TestSupport.PHONE;
import static com.google.android.tv.remote.TestSupport.TV_REACHABLE;
import static com.google.android.tv.remote.TestSupport.idleFor;
import static com.google.android.tv.remote.TestSupport.idleUntil;
import static com.google.android.tv.remote.TestSupport.keys;
import static com.google.android.tv.remote.TestSupport.replyAppSwitch;
import static com.google.android.tv.remote.TestSupport.startRemote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.wearable.PairedPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
  }

  /**
   * Reads the screen's own preferences file by name and checks only that the first-run key exists,
   * not its value.
   */
  private static boolean firstRunSaved(Context context) {
    return context.getSharedPreferences("com.google.android.android.tv.remote.WEARABLE",
        Context.MODE_PRIVATE).contains("first_time_run");
  }

  private static int visibility(RemoteActivity activity, int id) {
    return activity.findViewById(id).getVisibility();
  }

  @Test
  public void startWithReachableTvShowsRemoteAndQueriesAppSwitch() {
    PairedPhone.connectNode(PHONE, TV_REACHABLE);
    RemoteActivity activity = startRemote();

    for (int id : new int[] {R.id.button_home, R.id.button_back, R.id.button_recents,
        R.id.text_clock}) {
      assertNotNull(activity.findViewById(id));
    }
    assertEquals(View.VISIBLE, visibility(activity, R.id.dismiss_overlay));    // the intro
    assertEquals(View.VISIBLE, visibility(activity, R.id.button_home));
    // Only the query is sent at start, and it goes to the phone node.
    assertEquals(1, PairedPhone.received().size());
    assertEquals(PHONE, PairedPhone.received().get(0).nodeId);
    assertEquals("/query_app_switch_availability", PairedPhone.received().get(0).path);
    assertEquals(View.GONE, visibility(startRemote(), R.id.dismiss_overlay));    // intro shown once
  }

  @Test
  public void ambientModeShowsClockAndHidesButtons() {
    PairedPhone.connectNode(PHONE, TV_REACHABLE);
    RemoteActivity activity = startRemote();
    // Recents is shown first, so its going invisible in ambient and visible again afterwards
    // proves both switches.
    replyAppSwitch(PHONE, new byte[] {1});
    View background = activity.findViewById(R.id.container);

    activity.onEnterAmbient(null);
    for (int id : new int[] {R.id.button_home, R.id.button_back, R.id.button_recents}) {
      assertEquals(View.INVISIBLE, visibility(activity, id));
    }
    assertEquals(View.VISIBLE, visibility(activity, R.id.text_clock));
    // The cast needs the background to be a plain ColorDrawable; any other drawable fails the test
    // with a ClassCastException.
    assertEquals(activity.getColor(R.color.control_background_ambient),
        ((ColorDrawable) background.getBackground()).getColor());

    activity.onExitAmbient();
    for (int id : new int[] {R.id.button_home, R.id.button_back, R.id.button_recents}) {
      assertEquals(View.VISIBLE, visibility(activity, id));
    }
    assertEquals(View.INVISIBLE, visibility(activity, R.id.text_clock));
    assertEquals(activity.getColor(R.color.control_background),
        ((ColorDrawable) background.getBackground()).getColor());
  }

  @Test
  public void startWithoutTvToastsThenFinishes() {
    // Times are counted from before the start. The first run toasts and records the first run at
    // 3000 ms, then finishes at 6000 ms. Each step is also checked one millisecond early.
    long resumed = SystemClock.uptimeMillis();
    RemoteActivity first = startRemote();
    idleUntil(resumed + 2999);
    assertEquals(0, ShadowToast.shownToastCount());
    assertFalse(firstRunSaved(first));
    idleUntil(resumed + 3000);
    assertEquals("TV unreachable", ShadowToast.getTextOfLatestToast());
    assertTrue(firstRunSaved(first));
    idleUntil(resumed + 5999);
    assertFalse(first.isFinishing());
    idleUntil(resumed + 6000);
    assertTrue(first.isFinishing());

    // On a later start the toast appears at once, making two in all, and the screen finishes after
    // 3000 ms instead of 6000.
    resumed = SystemClock.uptimeMillis();
    RemoteActivity later = startRemote();
    assertEquals(2, ShadowToast.shownToastCount());
    idleUntil(resumed + 2999);
    assertFalse(later.isFinishing());
    idleUntil(resumed + 3000);
    assertTrue(later.isFinishing());
  }

  @Test
  public void tvReachableBeforeTheCheckKeepsTheScreen() {
    RemoteActivity activity = startRemote();
    idleFor(1000);
    PairedPhone.connectNode(PHONE, TV_REACHABLE);
    // The change comes through a separately built listener service, not through the activity, yet
    // it still reaches the activity's check.
    Robolectric.buildService(RemoteListenerService.class).create().get()
        .onCapabilityChanged(PairedPhone.capability(TV_REACHABLE));
    // This runs past the 6000 ms finish time. The screen stays, and the latest toast reports the
    // TV as reachable.
    idleFor(5000);

    assertFalse(activity.isFinishing());
    assertEquals("TV reachable", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void keyEventIsDroppedWhileTvIsUnreachable() {
    RemoteActivity activity = startRemote();
    // The touch target is the parent of the stub view, the same root that takes the touches in
    // RemoteFragmentTest.
    View root = (View) activity.findViewById(R.id.stub).getParent();
    activity.findViewById(R.id.dismiss_overlay).performClick();    // the first-run intro
    long now = SystemClock.uptimeMillis();
    // A down and an up at the same time and point form a tap.
    root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 160, 0));
    root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 160, 0));

    assertEquals("TV unreachable", ShadowToast.getTextOfLatestToast());
    // Nothing at all reaches the phone, so no app-switch query is sent without a reachable TV
    // either.
    assertTrue(PairedPhone.received().isEmpty());
    assertTrue(keys().isEmpty());
  }

  @Test
  public void pausingTheRemotePostsTheReminderAndResumingDismissesIt() {
    PairedPhone.connectNode(PHONE, TV_REACHABLE);
    // The controller is kept, not just the activity, so the test can pause and resume it.
    ActivityController<RemoteActivity> remote = Robolectric.buildActivity(RemoteActivity.class);
    remote.setup();
    ShadowNotificationManager notifications = shadowOf((NotificationManager)
        remote.get().getSystemService(Context.NOTIFICATION_SERVICE));

    remote.pause();
    assertEquals("TV remote",
        notifications.getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    remote.resume();
    assertEquals(0, notifications.size());

    // A screen that is finishing posts no reminder when paused.
    remote.get().finish();
    remote.pause();
    assertEquals(0, notifications.size());
  }
}
