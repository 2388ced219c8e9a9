package com.google.android.tv.remote;

import static com.google.android.tv.remote.TestSupport.PHONE;
import static com.google.android.tv.remote.TestSupport.TV_REACHABLE;
import static com.google.android.tv.remote.TestSupport.idle;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.gms.wearable.PairedPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
  private View mRecents;

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
    PairedPhone.connectNode(PHONE, TV_REACHABLE);
    PairedPhone.connectNode("other");
    RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
    idle();
    mRecents = activity.findViewById(R.id.button_recents);
  }

  private void reply(String nodeId, byte[] data) {
    PairedPhone.sendMessage(nodeId, "/send_app_switch_availability", data);
    idle();
  }

  @Test
  public void appSwitchReplyShowsOrHidesRecents() {
    assertEquals(View.INVISIBLE, mRecents.getVisibility());
    reply(PHONE, new byte[] {1});
    assertEquals(View.VISIBLE, mRecents.getVisibility());
    reply(PHONE, new byte[] {0});
    assertEquals(View.INVISIBLE, mRecents.getVisibility());
  }

  @Test
  public void invalidRepliesTurnAppSwitchOff() {
    for (byte[] invalid : new byte[][] {{2}, {-1}, {1, 1}, {}, null}) {
      reply(PHONE, new byte[] {1});
      reply(PHONE, invalid);
      assertEquals(View.INVISIBLE, mRecents.getVisibility());
    }
  }

  @Test
  public void repliesFromOtherNodesOrPathsAreIgnored() {
    reply("other", new byte[] {1});
    assertEquals(View.INVISIBLE, mRecents.getVisibility());
    reply(PHONE, new byte[] {1});
    reply("other", new byte[] {0});
    PairedPhone.sendMessage(PHONE, "/another_path", new byte[] {0});
    idle();
    assertEquals(View.VISIBLE, mRecents.getVisibility());
  }
}
