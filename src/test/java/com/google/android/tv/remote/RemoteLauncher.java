/*
 * Starts whatever activity the package's launch intent names and answers each app-switch query
 * with 1. It then prints which buttons are shown and every message the phone received.
 */
package com.google.android.tv.remote;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.wearable.PairedPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher would, in Robolectric, with a phone whose TV is reachable and
 * that answers the app-switch query with 1. Surefire runs it only when named (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLauncher {

  @Test
  public void start() throws Exception {
    TestSupport.reset();
    PairedPhone.connectNode(TestSupport.PHONE, TestSupport.TV_REACHABLE);
    Context app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The launch intent's component must name RemoteActivity or a subclass of it; otherwise
    // asSubclass throws ClassCastException.
    Class<? extends RemoteActivity> launched = Class.forName(
        intent.getComponent().getClassName()).asSubclass(RemoteActivity.class);
    RemoteActivity activity = Robolectric.buildActivity(launched, intent).setup().get();
    TestSupport.idle();
    // Each reply goes back to the node its query was sent to.
    for (PairedPhone.Message message : PairedPhone.received()) {
      if (message.path.equals("/query_app_switch_availability")) {
        TestSupport.replyAppSwitch(message.nodeId, new byte[] {1});
      }
    }

    // Nothing is asserted: the run fails only on an exception, and the printed lines are the
    // result.
    System.out.println("Started " + activity.getClass().getSimpleName());
    for (int id : new int[] {R.id.button_home, R.id.button_back, R.id.button_recents}) {
      View button = activity.findViewById(id);
      System.out.println(app.getResources().getResourceEntryName(id) + ": "
          + (button.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
    System.out.println("The phone received:");
    // This list includes the queries answered above.
    for (PairedPhone.Message message : PairedPhone.received()) {
      System.out.println("  " + message);
    }
  }
}
