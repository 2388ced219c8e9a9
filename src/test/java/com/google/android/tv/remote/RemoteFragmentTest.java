/*
 * Feeds raw touch events to the remote's root view and checks the key events the phone receives,
 * as {key code, action} pairs. A drag past five pixels holds a direction, sending action 1 when it
 * starts and 2 when it ends. A short tap sends action 3 for the nearest target. Taps held too long
 * or moved too far send nothing, recents is skipped while app switching is unavailable, and a long
 * press shows the overlay whose button closes the screen.
 */
package com.google.android.tv.remote;

import static com.google.android.tv.remote.TestSupport.PHONE;
import static com.google.android.tv.remote.TestSupport.TV_REACHABLE;
import static com.google.android.tv.remote.TestSupport.idle;
import static com.google.android.tv.remote.TestSupport.idleFor;
import static com.google.android.tv.remote.TestSupport.keys;
import static com.google.android.tv.remote.TestSupport.replyAppSwitch;
import static com.google.android.tv.remote.TestSupport.startRemote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.wearable.PairedPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteFragmentTest {
  private static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
  private static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
  private static final int UP = KeyEvent.KEYCODE_DPAD_UP;
  private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;

  private RemoteActivity mActivity;
  private View mRoot;
  /**
   * Down time of the current gesture, reused by every later event until the next ACTION_DOWN.
   */
  private long mDownTime;
  /**
   * Start point of the gesture; touch() places each event at an offset from it.
   */
  private float mStartX;
  private float mStartY;

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
    PairedPhone.connectNode(PHONE, TV_REACHABLE);
    mActivity = startRemote();
    mRoot = (View) mActivity.findViewById(R.id.stub).getParent();
    mActivity.findViewById(R.id.dismiss_overlay).performClick();    // the first-run intro
  }

  private void touch(int action, float dx, float dy) {
    long now = SystemClock.uptimeMillis();
    if (action == MotionEvent.ACTION_DOWN) {
      mDownTime = now;
    }
    // Every event carries the gesture's down time, and recycle returns the event to the pool after
    // dispatch.
    MotionEvent event = MotionEvent.obtain(mDownTime, now, action, mStartX + dx, mStartY + dy, 0);
    mRoot.dispatchTouchEvent(event);
    event.recycle();
  }

  private void down(float x, float y) {
    mStartX = x;
    mStartY = y;
    touch(MotionEvent.ACTION_DOWN, 0, 0);
  }

  private void tapAt(View view) {
    // getX and getY give the view's left and top edges plus any translation, not its centre, so
    // the tap lands on a corner of the button.
    down(view.getX(), view.getY());
    touch(MotionEvent.ACTION_UP, 0, 0);
  }

  @Test
  public void joystickStartsChangesAndReleasesDirections() {
    down(160, 160);
    touch(MotionEvent.ACTION_MOVE, 20, 0);
    touch(MotionEvent.ACTION_MOVE, 20, 3);
    touch(MotionEvent.ACTION_MOVE, 0, 20);
    touch(MotionEvent.ACTION_UP, 0, 20);
    idle();

    // Trace: (20,0) starts RIGHT, and (20,3) keeps it without sending anything. (0,20) ends RIGHT
    // and starts DOWN, and the up ends DOWN.
    assertEquals(List.of(List.of(RIGHT, 1), List.of(RIGHT, 2), List.of(DOWN, 1),
        List.of(DOWN, 2)), keys());
    PairedPhone.Message last = PairedPhone.received().get(PairedPhone.received().size() - 1);
    assertEquals(PHONE, last.nodeId);
    // Five bytes: the key code as a four-byte int and the action as one byte, which is how keys()
    // reads them.
    assertEquals(5, last.data.length);
  }

  @Test
  public void cancelledGestureReleasesHeldDirection() {
    down(160, 160);
    touch(MotionEvent.ACTION_MOVE, -20, 0);
    touch(MotionEvent.ACTION_CANCEL, -20, 0);
    idle();

    // The cancel ends the held direction just as an up would.
    assertEquals(List.of(List.of(LEFT, 1), List.of(LEFT, 2)), keys());
  }

  @Test
  public void directionFollowsDominantAxisPastFivePixels() {
    // The threshold is strict: at 5 pixels on both axes nothing starts, so a direction needs more
    // than 5 on its larger axis.
    down(160, 160);
    touch(MotionEvent.ACTION_MOVE, 5, -5);    // not past the threshold
    touch(MotionEvent.ACTION_MOVE, 8, -3);    // right
    touch(MotionEvent.ACTION_MOVE, 2, -9);    // up
    touch(MotionEvent.ACTION_MOVE, -7, 7);    // a tie goes to the vertical axis: down
    touch(MotionEvent.ACTION_MOVE, -9, 2);    // left
    touch(MotionEvent.ACTION_MOVE, 1, 1);     // back inside: ends left, starts nothing
    touch(MotionEvent.ACTION_UP, 1, 1);

    assertEquals(List.of(List.of(RIGHT, 1), List.of(RIGHT, 2), List.of(UP, 1), List.of(UP, 2),
        List.of(DOWN, 1), List.of(DOWN, 2), List.of(LEFT, 1), List.of(LEFT, 2)), keys());
  }

  @Test
  public void tapsSendTheNearestTarget() {
    replyAppSwitch(PHONE, new byte[] {1});
    tapAt(mActivity.findViewById(R.id.button_back));
    tapAt(mActivity.findViewById(R.id.button_home));
    tapAt(mActivity.findViewById(R.id.button_recents));
    // The press starts two pixels right of and above the centre and is released one pixel back.
    // The small move still counts as a tap, and the centre is the nearest target.
    down(mRoot.getWidth() / 2f + 2, mRoot.getHeight() / 2f - 2);
    touch(MotionEvent.ACTION_UP, 1, -1);

    assertEquals(List.of(List.of(KeyEvent.KEYCODE_BACK, 3), List.of(KeyEvent.KEYCODE_HOME, 3),
        List.of(KeyEvent.KEYCODE_APP_SWITCH, 3), List.of(KeyEvent.KEYCODE_DPAD_CENTER, 3)),
        keys());
  }

  @Test
  public void tapsTooLongOrTooFarSendNothing() throws InterruptedException {
    down(160, 160);
    // Robolectric's idleFor moves only the simulated clock, so a real sleep is needed to pass the
    // limit.
    Thread.sleep(150);    // the click's time limit is on the wall clock
    touch(MotionEvent.ACTION_UP, 0, 0);
    down(160, 160);
    touch(MotionEvent.ACTION_MOVE, 5, 0);
    touch(MotionEvent.ACTION_UP, 5, 0);
    down(160, 160);
    touch(MotionEvent.ACTION_UP, 0, -5);
    down(160, 160);
    touch(MotionEvent.ACTION_UP, 4, -4);

    // Only one gesture counts. The slow one and the two moved 5 pixels on one axis send nothing,
    // while 4 pixels on each axis still makes a tap.
    assertEquals(List.of(List.of(KeyEvent.KEYCODE_DPAD_CENTER, 3)), keys());
  }

  @Test
  public void recentsIsNeverChosenWhileAppSwitchIsUnavailable() {
    replyAppSwitch(PHONE, new byte[] {0});
    tapAt(mActivity.findViewById(R.id.button_recents));

    assertEquals(1, keys().size());
    // The tap on recents still sends one key, but for some other target.
    assertTrue(keys().get(0).get(0) != KeyEvent.KEYCODE_APP_SWITCH);
  }

  @Test
  public void longPressShowsOverlayWhoseControlClosesTheScreen() {
    View overlay = mActivity.findViewById(R.id.dismiss_overlay);
    down(160, 160);
    // Holding for 1000 ms of simulated time, with no up, counts as a long press.
    idleFor(1000);

    assertEquals(View.VISIBLE, overlay.getVisibility());
    ViewGroup overlayGroup = (ViewGroup) overlay;
    // Clicks each visible Button among the overlay's direct children; the screen must finish from
    // that click.
    for (int i = 0; i < overlayGroup.getChildCount(); i++) {
      if (overlayGroup.getChildAt(i) instanceof Button
          && overlayGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
        overlayGroup.getChildAt(i).performClick();
      }
    }
    assertTrue(mActivity.isFinishing());
  }
}
