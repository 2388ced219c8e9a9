package com.google.android.tv.remote;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.wearable.PairedPhone;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the tests: the phone's node, the main looper and the key events sent. */
final class TestSupport {
  static final String TV_REACHABLE = "/android_tv_remote/tv_reachable";
  static final String PHONE = "phone";

  private TestSupport() {
  }

  /** Clears DataLayer's single instance and the data-layer stand-in. */
  static void reset() throws ReflectiveOperationException {
    // DataLayer keeps its one instance in this static field. Clearing it by reflection stops state
    // leaking between tests, so renaming the field breaks every test.
    Field instance = DataLayer.class.getDeclaredField("sInstance");
    instance.setAccessible(true);
    instance.set(null, null);
    PairedPhone.reset();
  }

  /** Starts the remote screen and lets the main looper run. */
  static RemoteActivity startRemote() {
    RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
    idle();
    return activity;
  }

  /** The phone's node sends its app-switch availability; the main looper then runs. */
  static void replyAppSwitch(String nodeId, byte[] data) {
    PairedPhone.sendMessage(nodeId, "/send_app_switch_availability", data);
    idle();
  }

  static void idle() {
    // This runs only tasks that are already due. Delayed tasks need idleFor.
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void idleFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Runs the main looper until the given SystemClock.uptimeMillis(). */
  static void idleUntil(long uptimeMillis) {
    // SystemClock here moves only when the looper is idled, so the target is reached exactly.
    idleFor(uptimeMillis - SystemClock.uptimeMillis());
  }

  /** The key events the phone received, each as {key code, action}. */
  static List<List<Integer>> keys() {
    List<List<Integer>> keys = new ArrayList<>();
    for (PairedPhone.Message message : PairedPhone.received()) {
      if (message.path.equals("/send_key_event")) {
        // ByteBuffer reads big-endian by default: a 4-byte key code first, then one action byte.
        ByteBuffer data = ByteBuffer.wrap(message.data);
        keys.add(List.of(data.getInt(), (int) data.get()));
      }
    }
    return keys;
  }
}
