/*
 * Turns touches on the root view into TV remote key events and forwards them to the hosting
 * RemoteActivity. A down event records the origin and time. Move events map the offset to a d-pad
 * direction and send a release for the old direction and a press for the new one. An up event
 * either releases the held direction or, for a short, nearly still tap, sends a click for
 * whichever button or the screen centre is closest. The button views arrive later from the
 * WatchViewStub callback, so they stay null until then. Ambient mode hides the buttons and shows
 * the clock.
 */
package com.google.android.tv.remote;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.DismissOverlayView;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The fragment that display buttons as well as recognizes touch direction.
 * Touch functions as a joystick that can send 4 directional key events to Android TV.
 */
public class RemoteFragment extends Fragment implements View.OnTouchListener {

  /**
   * The listener that has to be implemented by the parent activity.
   */
  public static interface Listener {
    /**
     * Asked both for the recents button's visibility and whether a tap may resolve to the recents
     * key.
     */
    boolean isAppSwitchAvailable();
  }

  /**
   * A tap counts as a click only if the finger lifts within this many milliseconds of the down
   * event.
   */
  private static int CLICK_TIME_THRESHOLD = 150; //ms
  /**
   * Offsets above this on either axis start a direction; offsets below it on both axes still allow
   * a click.
   */
  private static int CLICK_THRESHOLD_DP = 5;

  private DismissOverlayView mDismissOverlayView;
  private GestureDetector mDetector;

  private View mHomeView;
  private View mBackView;
  private View mRecentsView;
  private View mTextClockView;
  private ViewGroup mRootView;
  private Listener mListener;

  /**
   * Gesture state is reset on each down event and read by the move and up handlers; mLastDirection
   * 0 means no direction is held.
   */
  private float mFirstX = 0;
  private float mFirstY = 0;
  private long mLastDownTimestamp = 0;
  private int mLastDirection = 0;
  private boolean mMoved;

  /**
   * hide or show the buttons upon activity state.
   */
  public void onEnterAmbient(Bundle ambientDetails) {
    // The stub may not have inflated yet, so each view is null-checked.
    if (mHomeView != null) {
      mHomeView.setVisibility(View.INVISIBLE);
    }
    if (mBackView != null) {
      mBackView.setVisibility(View.INVISIBLE);
    }
    setRecentsButtonVisibility(false);
    if (mTextClockView != null) {
      mTextClockView.setVisibility(View.VISIBLE);
    }
  }

  public void onUpdateAmbient() {
    // do nothing currently
  }

  public void onExitAmbient() {
    if (mHomeView != null) {
      mHomeView.setVisibility(View.VISIBLE);
    }
    if (mBackView != null) {
      mBackView.setVisibility(View.VISIBLE);
    }
    updateRecentsButton();
    if (mTextClockView != null) {
      mTextClockView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails fast on attach, so later mListener calls can assume the interface.
    if (!(activity instanceof Listener)) {
      throw new ClassCastException(activity.toString()
          + " must implement RemoteFragment.Listener.");
    }
    mListener = (Listener) activity;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_remote, container,false);
    // The root view receives every touch, so the whole screen acts as the touch pad.
    mRootView.setOnTouchListener(this);

    ((WatchViewStub) mRootView.findViewById(R.id.stub))
        .setOnLayoutInflatedListener(mOnLayoutInflatedListener);

    // A long press opens the dismiss overlay, which lets the user exit the remote.
    mDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
      public void onLongPress(MotionEvent e) {
        mDismissOverlayView.show();
      }
    });
    return mRootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    updateRecentsButton();
  }

  @Override
  public void onDetach() {
    mListener = null;
    super.onDetach();
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // The detector sees every event, including down, so it can time long presses alongside the key
    // handling below.
    mDetector.onTouchEvent(motionEvent);
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        processDownEvent(motionEvent);
        return true;
      case MotionEvent.ACTION_MOVE:
        processMoveEvent(motionEvent);
        return true;
      case MotionEvent.ACTION_UP:
        processUpEvent(motionEvent);
        return true;
      case MotionEvent.ACTION_CANCEL:
        // A cancelled gesture has no up event, so the held direction is released here.
        sendDirection(mLastDirection, (byte) 2);
        return true;
      default:
        return false;
    }
  }

  private void processMoveEvent(MotionEvent motionEvent) {
    float x = motionEvent.getX() - mFirstX;
    float y = motionEvent.getY() - mFirstY;

    int direction = 0;
    // Example: an offset of (+12, -4) gives RIGHT because |12| > 5 and |12| > |-4|. A tie such as
    // (6, -6) falls to the vertical branch and gives UP. An offset of (3, 4) stays 0.
    if (Math.abs(x) > CLICK_THRESHOLD_DP || Math.abs(y) > CLICK_THRESHOLD_DP) {
      if (Math.abs(x) > Math.abs(y)) {
        direction = x > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
      } else {
        direction = y > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
      }
    }

    // Returning inside the threshold changes the direction to 0, which releases the held key and
    // sends no new press.
    if (direction != mLastDirection) {
      mMoved = true;
      // Cancel the previous direction, since Android TV emote does not consider that a direction
      // has ended unless it is canceled explicitly.
      sendDirection(mLastDirection, (byte) 2);
      mLastDirection = direction;
      sendDirection(direction, (byte) 1);
    }
  }

  private void processDownEvent(MotionEvent motionEvent) {
    // Clearing the direction here means a new gesture never releases a key left over from the
    // previous one.
    mLastDirection = 0;
    mMoved = false;
    mFirstX = motionEvent.getX();
    mFirstY = motionEvent.getY();
    mLastDownTimestamp = System.currentTimeMillis();
  }

  private void processUpEvent(MotionEvent motionEvent) {
    float x = motionEvent.getX() - mFirstX;
    float y = motionEvent.getY() - mFirstY;
    long dt = System.currentTimeMillis() - mLastDownTimestamp;

    // Once any direction change has occurred, lifting never counts as a click, even if the finger
    // ends back near its start.
    if (mMoved) {
      sendDirection(mLastDirection, (byte) 2);
    } else {
      // Example: a 100 ms tap that drifts (2, 1) is a click; the same tap held 200 ms sends
      // nothing.
      if (dt < CLICK_TIME_THRESHOLD && Math.abs(x) < CLICK_THRESHOLD_DP
          && Math.abs(y) < CLICK_THRESHOLD_DP) {
        processClickEvent(motionEvent);
      }
    }
  }

  private void processClickEvent(MotionEvent motionEvent) {
    float clickedX = motionEvent.getX();
    float clickedY = motionEvent.getY();
    float bgCenterX = mRootView.getWidth() / 2.0f;
    float bgCenterY = mRootView.getHeight() / 2.0f;

    // getX and getY give each view's left and top position, so distances are measured to the
    // top-left corners of the buttons.
    double distanceFromBackView =
        distanceSquare(clickedX, clickedY, mBackView.getX(), mBackView.getY());
    double distanceFromHomeView =
        distanceSquare(clickedX, clickedY, mHomeView.getX(), mHomeView.getY());
    // Left at MAX_VALUE when app switch is unavailable, so the recents branch can never win.
    double distanceFromRecentsView = Double.MAX_VALUE;
    if (mListener != null && mListener.isAppSwitchAvailable()) {
      distanceFromRecentsView =
          distanceSquare(clickedX, clickedY, mRecentsView.getX(), mRecentsView.getY());
    }
    // Every comparison below is strict, so when two distances tie for the smallest, no key is
    // sent.
    double distanceFromBgCenter =
        distanceSquare(clickedX, clickedY, bgCenterX, bgCenterY);

    // Report the nearest button as clicked.
    if (distanceFromBackView < distanceFromHomeView
        && distanceFromBackView < distanceFromRecentsView
        && distanceFromBackView < distanceFromBgCenter) {
      sendKeyEvent(KeyEvent.KEYCODE_BACK, (byte) 3);
    } else if (distanceFromHomeView < distanceFromBackView
        && distanceFromHomeView < distanceFromRecentsView
        && distanceFromHomeView < distanceFromBgCenter) {
      sendKeyEvent(KeyEvent.KEYCODE_HOME, (byte) 3);
    } else if (distanceFromRecentsView < distanceFromBackView
        && distanceFromRecentsView < distanceFromHomeView
        && distanceFromRecentsView < distanceFromBgCenter){
      sendKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, (byte) 3);
    } else if (distanceFromBgCenter < distanceFromBackView
        && distanceFromBgCenter < distanceFromRecentsView
        && distanceFromBgCenter < distanceFromHomeView) {
      sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER,
          (byte) 3);
    }
  }

  private void sendDirection(int direction, byte touchAction) {
    // Direction 0 means none is held; the d-pad keycodes are positive, so only real directions are
    // sent.
    if (direction > 0) {
      sendKeyEvent(direction, touchAction);
    }
  }

  private void sendKeyEvent(int keyCode, byte touchAction) {
    // getActivity is null once the fragment is detached, and the key is then dropped with a
    // warning.
    Activity parent = getActivity();
    if (parent != null && parent instanceof RemoteActivity) {
      ((RemoteActivity) parent).sendKeyEvent(keyCode, touchAction);
    } else {
      Log.w("AtvRemote.WearRmtFrgmnt", "Parent activity is invalid. Unable to send key event.");
    }
  }

  private static double distanceSquare(float x1, float y1, float x2, float y2) {
    // Squared distance keeps the same ordering as true distance without a square root.
    return Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2);
  }

  /**
   * Listener that receives the views from the InflationStub.
   */
  private final WatchViewStub.OnLayoutInflatedListener mOnLayoutInflatedListener =
      new WatchViewStub.OnLayoutInflatedListener() {
        @Override
        public void onLayoutInflated(WatchViewStub stub) {
          mDismissOverlayView = stub.findViewById(R.id.dismiss_overlay);
          mDismissOverlayView.setIntroText(R.string.first_run_information);
          mDismissOverlayView.showIntroIfNecessary();

          mHomeView = stub.findViewById(R.id.button_home);
          mBackView = stub.findViewById(R.id.button_back);
          mRecentsView = stub.findViewById(R.id.button_recents);
          mTextClockView = stub.findViewById(R.id.text_clock);

          // The recents button needs the listener's availability answer as soon as the view
          // exists.
          updateRecentsButton();

          WearableActivity ctx = (WearableActivity) getActivity();
          // If the activity entered ambient mode before inflation finished, the ambient layout is
          // applied now.
          if (ctx.isAmbient()) {
            onEnterAmbient(null);
          }
        }
      };

  private void updateRecentsButton() {
    if (mListener != null) {
      setRecentsButtonVisibility(mListener.isAppSwitchAvailable());
    }
  }

  /**
   * Adjusts recents icon button's visibility according to TV's app switch availability.
   */
  public void setRecentsButtonVisibility(boolean isVisible) {
    if (mRecentsView != null) {
      // INVISIBLE rather than GONE keeps the button's space, so the other views keep their
      // positions.
      mRecentsView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
  }
}
