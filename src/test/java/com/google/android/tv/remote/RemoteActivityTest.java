package com.google.android.tv.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.wearable.PairedPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest {
  static final String TV_REACHABLE = "/android_tv_remote/tv_reachable";

  @Before
  public void setUp() throws Exception {
    DataLayerReset.reset();
  }

  @Test
  public void startWithReachableTvShowsRemoteAndQueriesAppSwitch() {
    PairedPhone.connectNode("phone", TV_REACHABLE);
    RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    for (int id : new int[] {R.id.dismiss_overlay, R.id.button_home, R.id.button_back,
        R.id.button_recents, R.id.text_clock}) {
      assertNotNull(activity.findViewById(id));
    }
    assertEquals(View.VISIBLE, activity.findViewById(R.id.button_home).getVisibility());
    assertEquals(1, PairedPhone.received().size());
    assertEquals("phone", PairedPhone.received().get(0).nodeId);
    assertEquals("/query_app_switch_availability", PairedPhone.received().get(0).path);
  }
}
