/*
 * Opens the terms screen and checks its two link texts and both buttons. Yes logs the choice,
 * saves acceptance in the default preferences, sets RESULT_OK and finishes. No logs the choice,
 * saves no acceptance, sets RESULT_CANCELED and finishes.
 */
package com.google.android.tv.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TosActivityTest {

  /**
   * Asserts that the text view opens links on touch, then returns each URLSpan's address in the
   * order getSpans gives, so the expected lists are order-sensitive.
   */
  private static List<String> links(TosActivity activity, int id) {
    TextView text = activity.findViewById(id);
    assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
    Spanned spanned = (Spanned) text.getText();
    List<String> urls = new ArrayList<>();
    for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
      urls.add(span.getURL());
    }
    return urls;
  }

  private static boolean tosAcked(Activity activity) {
    // The key that RemotePreferences.setIsTOSAcked writes; a missing key reads as false.
    return PreferenceManager.getDefaultSharedPreferences(activity)
        .getBoolean("is_tos_acked", false);
  }

  /**
   * Message of the latest entry under the activity's log tag; throws when nothing was logged.
   */
  private static String lastLog() {
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AtvRemote.WearActivity");
    return logs.get(logs.size() - 1).msg;
  }

  @Test
  public void yesShowsLinksAndAcceptsTheTerms() {
    TosActivity activity = Robolectric.buildActivity(TosActivity.class).setup().get();

    assertEquals(List.of("https://www.google.com/policies/terms/?hl=en_US",
        "https://www.google.com/policies/privacy/?hl=en_US"),
        links(activity, R.id.tos_agreement_links));
    assertEquals(List.of("https://support.google.com/androidtv/answer/6122465/?hl=en_US"),
        links(activity, R.id.tos_learn_more));

    activity.findViewById(R.id.tos_button_yes).performClick();
    // The log must name both the button and the choice.
    assertTrue(lastLog().contains("Terms of service button") && lastLog().contains("Yes"));
    assertTrue(tosAcked(activity));
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void noDeclinesWithoutSavingAcceptance() {
    TosActivity activity = Robolectric.buildActivity(TosActivity.class).setup().get();
    activity.findViewById(R.id.tos_button_no).performClick();

    assertTrue(lastLog().contains("Terms of service button") && lastLog().contains("No"));
    // False whether the key is missing or stored as false.
    assertFalse(tosAcked(activity));
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }
}
