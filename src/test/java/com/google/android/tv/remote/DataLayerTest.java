/*
 * Checks how the remote screen's recents button follows the phone's app-switch replies. A single
 * byte 1 shows it and 0 hides it. Any other payload hides it. Replies from another node, or
 * messages on another path, change nothing.
 */
package com.google.android.tv.remote;

import static com.google.android.tv.remote.TestSupport.PHONE;
import static com.google.android.tv.remote.TestSupport.TV_REACHABLE;
import static com.google.android.tv.remote.TestSupport.idle;
import static com.google.android.tv.remote.TestSupport.replyAppSwitch;
import static com.google.android.tv.remote.TestSupport.startRemote;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.gms.wearable.PairedPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
  private View mRecents;

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
    PairedPhone.connectNode(PHONE, TV_REACHABLE);
    // A second node without the TV capability, whose replies the last test expects to be ignored.
    PairedPhone.connectNode("other");
    mRecents = startRemote().findViewById(R.id.button_recents);
  }

  @Test
  public void appSwitchReplyShowsOrHidesRecents() {
    assertEquals(View.INVISIBLE, mRecents.getVisibility());
    replyAppSwitch(PHONE, new byte[] {1});
    assertEquals(View.VISIBLE, mRecents.getVisibility());
    replyAppSwitch(PHONE, new byte[] {0});
    assertEquals(View.INVISIBLE, mRecents.getVisibility());
  }

  @Test
  public void invalidRepliesTurnAppSwitchOff() {
    // Each round first turns availability on with {1}, so the hidden button proves that the
    // invalid reply switched it off. The list covers an out-of-range byte, a negative one, two
    // bytes, none and null.
    for (byte[] invalid : new byte[][] {{2}, {-1}, {1, 1}, {}, null}) {
      replyAppSwitch(PHONE, new byte[] {1});
      replyAppSwitch(PHONE, invalid);
      assertEquals(View.INVISIBLE, mRecents.getVisibility());
    }
  }

  @Test
  public void repliesFromOtherNodesOrPathsAreIgnored() {
    replyAppSwitch("other", new byte[] {1});
    assertEquals(View.INVISIBLE, mRecents.getVisibility());
    replyAppSwitch(PHONE, new byte[] {1});
    replyAppSwitch("other", new byte[] {0});
    PairedPhone.sendMessage(PHONE, "/another_path", new byte[] {0});
    // sendMessage does not idle the main looper the way replyAppSwitch does, so this runs any
    // delivery before the check.
    idle();
    assertEquals(View.VISIBLE, mRecents.getVisibility());
  }
}
