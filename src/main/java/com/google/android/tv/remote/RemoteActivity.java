package com.google.android.tv.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.nio.ByteBuffer;

/**
 * This activity lets user use the watch as a remote. The watch sends key events through the
 * data layer once user touches the screen.
 * There are also 3 buttons which acts as home, back and recent.
 * When this activity is in the background the app will popup a notification to remind user that
 * this watch can be used as a remote.
 */
public class RemoteActivity extends WearableActivity implements RemoteFragment.Listener,
    DataLayer.DataLayerObserver {

  private static final String TAG = "AtvRemote.WearActivity";
  private static final long SCHEDULED_TV_REACHABLE_CHECK_TIME_IN_MS = 3000L;
  /**
   * The first-run finish check waits twice as long: 6000 ms instead of 3000 ms.
   */
  private static final long SCHEDULED_TV_REACHABLE_CHECK_TIME_FIRST_RUN_IN_MS =
      2 * SCHEDULED_TV_REACHABLE_CHECK_TIME_IN_MS;
  private static final String SHARED_PREF_FIRST_RUN_KEY = "first_time_run";
  private static final String SHARED_PREF_NAME = "com.google.android.android.tv.remote.WEARABLE";

  private static boolean DEBUG = false;

  /**
   * Background view that may change color when ambient mode activated.
   */
  private View mBackground;

  private RemoteFragment mFragment;

  private final Handler mHandler = new Handler();
  private DataLayer mDataLayer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (DEBUG) Log.d(TAG, "onCreate");
    super.onCreate(savedInstanceState);

    mDataLayer = DataLayer.getInstance(this);
    mFragment = new RemoteFragment();
    setContentView(R.layout.activity_remote);
    mBackground = findViewById(R.id.container);
    // mFragment is kept so that ambient and app-switch callbacks can be forwarded to it.
    getFragmentManager().beginTransaction().add(R.id.container, mFragment).commit();

    setAmbientEnabled();
  }

  @Override
  protected void onResume() {
    if (DEBUG) Log.d(TAG, "onResume");
    super.onResume();

    // Don't send notification about the remote since we're already here.
    NotificationHelper.dismissNotification(this);

    // The observer is set on every resume and removed in onPause, so DataLayer callbacks arrive
    // only while this activity is in the foreground.
    mDataLayer.setObserver(this);
    if (!mDataLayer.isTvReachable()) {
      handleNotConnectedWithTV();
    }

  }

  @Override
  protected void onPause() {
    if (DEBUG) Log.d(TAG, "onPause");
    mDataLayer.removeObserver();
    // No reminder notification when the activity is finishing, for example after the TV became
    // unreachable. It is shown only when the activity is sent to the background.
    if (!isFinishing()) {
      NotificationHelper.showControlAtvNotification(this);
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    if (DEBUG) Log.d(TAG, "onDestroy");

    // Cleared so that a delayed finish check still queued on mHandler sees null and does nothing.
    mDataLayer = null;
    super.onDestroy();
  }

  /**
   * Sends key event to target device
   */
  public void sendKeyEvent(int keyCode, byte touchAction) {
    // While the TV is unreachable the key event is dropped and only a toast is shown.
    if (!mDataLayer.isTvReachable()) {
      showToast(R.string.tv_unreachable_toast);
      return;
    }

    // Payload is 5 bytes: the key code as a 4-byte big-endian int, then the touch action byte.
    // SendTvPowerOnService builds the same layout.
    ByteBuffer buffer = ByteBuffer.allocate(5);
    buffer.putInt(keyCode);
    buffer.put(touchAction);
    mDataLayer.sendMessage("/send_key_event", buffer.array());
  }

  @Override
  public void onEnterAmbient(Bundle ambientDetails) {
    if (DEBUG) Log.d(TAG, "onEnterAmbient: " + ambientDetails);
    super.onEnterAmbient(ambientDetails);
    mBackground.setBackgroundColor(getResources().getColor(R.color.control_background_ambient));
    if (mFragment != null) {
      mFragment.onEnterAmbient(ambientDetails);
    }
  }

  @Override
  public void onUpdateAmbient() {
    if (DEBUG) Log.d(TAG, "onUpdateAmbient");
    super.onUpdateAmbient();
    if (mFragment != null) {
      mFragment.onUpdateAmbient();
    }
  }

  @Override
  public void onExitAmbient() {
    if (DEBUG) Log.d(TAG, "onExitAmbient");
    if (mFragment != null) {
      mFragment.onExitAmbient();
    }
    mBackground.setBackgroundColor(getResources().getColor(R.color.control_background));
    super.onExitAmbient();
  }

  @Override
  public void onTVUnreachable() {
    showToast(R.string.tv_unreachable_toast);
    if (!isFinishing()) {
      // The guard keeps finish from being called again on an activity that is already finishing.
      this.finish();
    }
  }

  @Override
  public void onAppSwitchAvailabilityUpdated() {
    if (mFragment != null) {
      mFragment.setRecentsButtonVisibility(mDataLayer.isAppSwitchAvailable());
    }
  }

  /**
   * Listener for RemoteFragment
   */
  @Override
  public boolean isAppSwitchAvailable() {
    return mDataLayer.isAppSwitchAvailable();
  }

  /**
   * Logs a button event: its category and action, resolved from their string resources.
   */
  static void logButtonEvent(Context context, @StringRes int category, @StringRes int action) {
    Log.i(TAG, "Button event: " + context.getString(category) + " / "
        + context.getString(action));
  }

  private void showToast(@StringRes int msgResourceId) {
    Toast.makeText(this, msgResourceId, Toast.LENGTH_SHORT).show();
  }

  /**
   * Shows a Toast message as a way to inform users there is no connection, and finishes the
   * activity later if the TV is still unreachable.
   * If the TV becomes reachable before we finished the activity, a Toast message will be shown
   * instead.
   * If it is first-time run, the Toast used to inform the user won't show up until three seconds
   * after the launch to prevent user miss it during transition.
   */
  private void handleNotConnectedWithTV() {
    long finishTimeInMs;
    long showToastTimeInMs;

    // First run: toast at 3000 ms, finish check at 6000 ms. Otherwise: toast at once, finish check
    // at 3000 ms.
    if (isFirstTimeRun()) {
      finishTimeInMs = SCHEDULED_TV_REACHABLE_CHECK_TIME_FIRST_RUN_IN_MS;
      showToastTimeInMs = SCHEDULED_TV_REACHABLE_CHECK_TIME_IN_MS;
    } else {
      finishTimeInMs = SCHEDULED_TV_REACHABLE_CHECK_TIME_IN_MS;
      showToastTimeInMs = 0L;
    }

    if (DEBUG) {
      Log.d(TAG, "Activity started without reachable TV. Will be finished after "
              + finishTimeInMs / 1000 + " seconds.");
    }

    // The finish check
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // These runnables are never removed from mHandler, so they can run after onPause or
        // onDestroy. The null check covers the latter.
        if (!isFinishing() && mDataLayer != null) {
          // It's possible we can't find the TV connection but still have other things running
          // through the phone such as notifications. So we wait until it doesn't work after some
          // time.
          if (!mDataLayer.isTvReachable()) {
            finish();
          } else {
            if (DEBUG) Log.d(TAG, "TV reachable before scheduled finish.");
            showToast(R.string.tv_reachable_toast);
          }
        } else {
          if (DEBUG) Log.d(TAG, "Unable to do scheduled check before finishing.");
        }
      }
    }, finishTimeInMs);

    // The toast informing user that there is no connection.
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        showToast(R.string.tv_unreachable_toast);
        // The flag is cleared only once the delayed toast has run. Until then, every resume
        // without a TV uses the longer first-run delays.
        if (isFirstTimeRun()) {
          setFinishedFirstTimeRun();
        }
      }
    }, showToastTimeInMs);
  }

  /**
   * Defaults to true when the key has never been written.
   */
  private boolean isFirstTimeRun() {
    return getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        .getBoolean(SHARED_PREF_FIRST_RUN_KEY, true);
  }

  private void setFinishedFirstTimeRun() {
    SharedPreferences prefs =
        getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(SHARED_PREF_FIRST_RUN_KEY, false);
    // commit writes synchronously. On failure this is only logged, so the next launch counts as a
    // first run again.
    boolean succeed = editor.commit();
    if (!succeed) {
      Log.e(TAG, "Failed to save to FIRST_RUN_KEY.");
    }
  }
}
