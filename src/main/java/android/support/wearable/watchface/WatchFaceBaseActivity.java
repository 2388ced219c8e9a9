package android.support.wearable.watchface;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

/**
 * Implement this if your watch face runs its own activity.
 */
public abstract class WatchFaceBaseActivity extends Activity {
    private static final String TAG = "WatchFaceBaseActivity";
    private static final int UPDATE_TIME_MESSAGE = 0;
    /**
     * Upper bound on the wake lock in case the posted runnable that shortens it never runs, for
     * example because the view detaches first.
     */
    private static final long FAILSAFE_WAKE_LOCK_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(1);
    private static final long POST_DRAW_WAKE_LOCK_TIMEOUT_MS = 40; // 16ms is one frame but give time.

    protected static final long UPDATE_EVERY_MINUTE = TimeUnit.MINUTES.toMillis(1);
    protected static final long UPDATE_EVERY_SECOND = TimeUnit.SECONDS.toMillis(1);
    // Set slowest rate at which interactive mode will be updated, in milliseconds.
    private static final long SLOWEST_INTERACTIVE_UPDATED_RATE_MS = UPDATE_EVERY_MINUTE;
    // Set fastest rate at which interactive mode will be updated, in milliseconds. Approximately 30
    // fps (frames per second).
    private static final long FASTEST_INTERACTIVE_UPDATED_RATE_MS = 33;

    public static final String ACTION_AMBIENT_UPDATE =
            "com.google.android.wearable.action.AMBIENT_UPDATE";
    public static final String ACTION_BACKGROUND_ACTION =
            "com.google.android.wearable.action.BACKGROUND_ACTION";

    public static final String ACTION_BIND_WATCH_FACE_SERVICE =
            "com.google.android.wearable.action.BIND_WATCH_FACE_SERVICE";

    /** Intent extra for ambient mode. */
    public static final String EXTRA_AMBIENT_MODE = "ambient_mode";
    public static final String EXTRA_CARD_LOCATION = "card_location";
    public static final String EXTRA_MUTE_MODE = "mute_mode";
    public static final String EXTRA_UNREAD_COUNT = "unread_count";

    public static final String FEATURE_LOW_BIT_AMBIENT =
            "com.google.android.wearable.ambient.low_bit_ambient";
    public static final String FEATURE_BURN_IN_PROTECTION =
            "com.google.android.wearable.ambient.burn_in_protection";

    private boolean mBound;
    private boolean mInMuteMode;
    private boolean mInAmbientMode;
    private int mUnreadCount;

    private boolean mIsTimerRunning;
    private boolean mIsActivityRunning;
    /**
     * Starts at the slowest allowed rate, one tick per minute, until a subclass calls
     * setInteractiveUpdateRateMs.
     */
    private long mInteractiveUpdateRateMs = UPDATE_EVERY_MINUTE;
    private IWatchFaceService mWatchFaceService;
    private WatchFaceStyle mWatchFaceStyle;
    private View mView;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // setWatchFaceStyle calls made before this point only stored the style, so the latest
            // one is pushed here.
            mWatchFaceService = IWatchFaceService.Stub.asInterface(serviceBinder);
            try {
                mWatchFaceService.setStyle(mWatchFaceStyle);
                // After we set the style, request the current state (unreadCount, muteMode)
                mWatchFaceService.requestState();
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to set WatchFaceStyle: ", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mWatchFaceService = null;
        }
    };

    private final BroadcastReceiver mWatchFaceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every extra is optional and an absent one leaves its state unchanged, so one
            // broadcast may carry any subset of the four.
            maybeUpdatePeekCardPosition(intent);
            maybeUpdateAmbientMode(intent);
            maybeUpdateMuteMode(intent);
            maybeUpdateUnreadCount(intent);
       }
    };


    private final BroadcastReceiver mAmbientModeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only redraws while ambient and attached; in interactive mode the timer drives
            // updateTime instead.
            if (mInAmbientMode && mView != null && mView.isAttachedToWindow()) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "ambient mode update");
                }

                // Taken before updateTime so the device cannot sleep between the update and the
                // resulting draw.
                holdWakelockUntilDrawn();
                updateTime();
            }
        }
    };

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The decor view is tracked so that timer start and stop follow the whole window being
        // attached or detached.
        setView(getWindow().getDecorView());
    }

    private void setView(View view) {
        // Clean up any old view if necessary.
        unregisterAttachStateChangeListener();

        // The listener was removed from the previous view first, so only the current view's attach
        // events drive the timer.
        mView = view;
        mView.addOnAttachStateChangeListener(mAttachStateChangeListener);
    }

    private void unregisterAttachStateChangeListener() {
        if (mView != null) {
            mView.removeOnAttachStateChangeListener(mAttachStateChangeListener);
            mView = null;
        }
    }

    public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        mWatchFaceStyle = watchFaceStyle;
        if (mWatchFaceService != null) {
            try {
                mWatchFaceService.setStyle(watchFaceStyle);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to set WatchFaceStyle: ", e);
            }
        }
    }

    protected abstract void updateTime();

    protected void onAmbientModeChanged(boolean inAmbientMode) {}

    protected void onMuteModeChanged(boolean inMuteMode) {}

    protected void onPeekCardPositionUpdate(Rect rect) {}

    protected void onUnreadCountChanged(int count) {}

    /**
     * Updates the rate in milliseconds at which interactive mode frames should be rendered. Must be
     * a value between {@link #FASTEST_INTERACTIVE_UPDATED_RATE_MS} and
     * {@link #SLOWEST_INTERACTIVE_UPDATED_RATE_MS}.
     */
    public void setInteractiveUpdateRateMs(long updateRateMs) {
        // Compared before clamping, so an out-of-range value is re-clamped and restarts the timer
        // even if it ends up equal to the current rate.
        if (updateRateMs == mInteractiveUpdateRateMs) {
            return;
        }
        if (updateRateMs < FASTEST_INTERACTIVE_UPDATED_RATE_MS) {
            Log.w(TAG, "Update rate " + updateRateMs + " too fast");
            updateRateMs = FASTEST_INTERACTIVE_UPDATED_RATE_MS;
        }
        if (updateRateMs > SLOWEST_INTERACTIVE_UPDATED_RATE_MS) {
            Log.w(TAG, "Update rate " + updateRateMs + " too slow");
            updateRateMs = SLOWEST_INTERACTIVE_UPDATED_RATE_MS;
        }
        mInteractiveUpdateRateMs = updateRateMs;

        // Stop and restart the timer so the new update rate takes effect immediately.
        if (mIsTimerRunning) {
            stopTimer();
            // startTimer sends an immediate tick, so updateTime runs at once and later ticks use
            // the new rate.
            startTimerIfNecessary();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(ACTION_AMBIENT_UPDATE);
        registerReceiver(mAmbientModeUpdateReceiver, filter);

        // Listen for intents from the WatchFaceService for changes in watch face state.
        filter = new IntentFilter(ACTION_BACKGROUND_ACTION);
        registerReceiver(mWatchFaceUpdateReceiver, filter);

        // Built before binding so onServiceConnected always has a style to push.
        mWatchFaceStyle = WatchFaceStyle.Builder.forActivity(this).build();

        // Connect to the WatchFaceService to push changes in style.
        mBound = bindService(BIND_WATCH_FACE_SERVICE_INTENT, mServiceConnection,
                Context.BIND_AUTO_CREATE);
        // mBound decides whether onDestroy unbinds.
        if (!mBound) {
            Log.e(TAG, "Failed to bind to WatchFaceService.");
            unbindService(mServiceConnection);
        }

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // Not reference counted, so each acquire replaces the previous timeout rather than
        // stacking; holdWakelockUntilDrawn relies on this.
        mWakeLock.setReferenceCounted(false);

        // Make this Activity full-screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mWatchFaceUpdateReceiver);
        unregisterReceiver(mAmbientModeUpdateReceiver);
        unregisterAttachStateChangeListener();
        if (mBound) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before starting because shouldTimerBeRunning reads it.
        mIsActivityRunning = true;
        startTimerIfNecessary();
    }

    @Override
    protected void onPause() {
        // Cleared before stopping; otherwise shouldTimerBeRunning would still be true and the
        // timer would keep running.
        mIsActivityRunning = false;
        stopTimerIfNecessary();
        super.onPause();
    }

    public final boolean isInAmbientMode() {
        return mInAmbientMode;
    }

    public final boolean isInMuteMode() {
        return mInMuteMode;
    }

    public final int getUnreadCount() {
        return mUnreadCount;
    }

    public final Rect getPeekCardPosition() {
        // Returns the live field, which later card updates overwrite in place.
        return mPeekCardPosition;
    }

    private void maybeUpdateMuteMode(Intent intent) {
        if (intent.hasExtra(EXTRA_MUTE_MODE)) {
            boolean newInMuteMode = intent.getBooleanExtra(EXTRA_MUTE_MODE, false);
            if (newInMuteMode != mInMuteMode) {
                mInMuteMode = newInMuteMode;
                onMuteModeChanged(mInMuteMode);
            }
        }
    }

    private void maybeUpdatePeekCardPosition(Intent intent) {
        if (intent.hasExtra(EXTRA_CARD_LOCATION)) {
            String cardLocation = intent.getStringExtra(EXTRA_CARD_LOCATION);
            Rect newPeekCardPosition =
                    cardLocation == null ? null : Rect.unflattenFromString(cardLocation);
            if (newPeekCardPosition == null) {
                Log.w(TAG, "Ignoring malformed card location: " + cardLocation);
                return;
            }
            if (!newPeekCardPosition.equals(mPeekCardPosition)) {
                // Copied into the existing Rect so the instance returned by getPeekCardPosition
                // stays the same.
                mPeekCardPosition.set(newPeekCardPosition);
                onPeekCardPositionUpdate(newPeekCardPosition);
            }
        }
    }

    private void maybeUpdateAmbientMode(Intent intent) {
        if (intent.hasExtra(EXTRA_AMBIENT_MODE)) {
            boolean newInAmbientMode = intent.getBooleanExtra(EXTRA_AMBIENT_MODE, false);
            if (mInAmbientMode != newInAmbientMode) {
                mInAmbientMode = newInAmbientMode;
                onAmbientModeChanged(mInAmbientMode);

                // Stop and restart the timer based on the new mode
                if (mInAmbientMode) {
                    // Interactive ticks stop; ambient redraws then come only from
                    // ACTION_AMBIENT_UPDATE broadcasts.
                    stopTimerIfNecessary();
                } else {
                    startTimerIfNecessary();
                }
            }
        }
    }

    private void maybeUpdateUnreadCount(Intent intent) {
        if (intent.hasExtra(EXTRA_UNREAD_COUNT)) {
            int unreadCount = intent.getIntExtra(EXTRA_UNREAD_COUNT, 0);
            if (unreadCount != mUnreadCount) {
                mUnreadCount = unreadCount;
                onUnreadCountChanged(mUnreadCount);
            }
        }
    }

    private void startTimerIfNecessary() {
        // Both guards make repeated start and stop calls harmless.
        if (!mIsTimerRunning && shouldTimerBeRunning()) {
            startTimer();
        }
    }

    private void stopTimerIfNecessary() {
        if (mIsTimerRunning && !shouldTimerBeRunning()) {
            stopTimer();
        }
    }

    private void startTimer() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "startTimer");
        }
        mIsTimerRunning = true;
        // The first tick fires immediately and is not aligned; later ticks are aligned by the
        // handler.
        mUpdateTimeHandler.sendEmptyMessage(UPDATE_TIME_MESSAGE);
    }

    private void stopTimer() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "stopTimer");
        }
        mIsTimerRunning = false;
        mUpdateTimeHandler.removeMessages(UPDATE_TIME_MESSAGE);
    }

    private boolean shouldTimerBeRunning() {
        // The timer needs all of these: not ambient, resumed, and a view attached to a window.
        return !isInAmbientMode() && mIsActivityRunning && mView != null
                && mView.isAttachedToWindow();
    }

    private void holdWakelockUntilDrawn() {
        if (mView != null && mView.isAttachedToWindow()) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Acquiring wake lock for " + FAILSAFE_WAKE_LOCK_TIMEOUT_MS + " ms");
            }

            mWakeLock.acquire(FAILSAFE_WAKE_LOCK_TIMEOUT_MS);

            // Runs on the UI thread after the current callback, and so after the updateTime that
            // follows this call.
            mView.post(new Runnable() {
                @Override
                public void run() {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Releasing wake lock in " + POST_DRAW_WAKE_LOCK_TIMEOUT_MS +
                                " ms");
                    }

                    // Replaces the one-second timeout, so the lock is released 40 ms after this
                    // runs.
                    mWakeLock.acquire(POST_DRAW_WAKE_LOCK_TIMEOUT_MS);
                }
            });
        }
    }

    private final Rect mPeekCardPosition = new Rect(0, 0, 0, 0);

    /**
     * The package restricts binding to that single app.
     */
    public static final Intent BIND_WATCH_FACE_SERVICE_INTENT = new Intent(
            ACTION_BIND_WATCH_FACE_SERVICE).setPackage("com.google.android.wearable.app");

    private PowerManager.WakeLock mWakeLock;

    private final Handler mUpdateTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "updating time");
            }

            updateTime();

            if (shouldTimerBeRunning()) {
                long timeMs = System.currentTimeMillis();
                // Schedules the next tick on a whole multiple of the rate. With a rate of 1000 and
                // a time of 12345, the delay is 655 and the next tick falls at 13000. The rate is
                // never zero because it is clamped to at least 33.
                long delayMs = mInteractiveUpdateRateMs - (timeMs % mInteractiveUpdateRateMs);
                mUpdateTimeHandler.sendEmptyMessageDelayed(UPDATE_TIME_MESSAGE, delayMs);
            }
        }
    };

    /**
     * Attach and detach change shouldTimerBeRunning, so they start or stop the timer.
     */
    private View.OnAttachStateChangeListener mAttachStateChangeListener =
            new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            startTimerIfNecessary();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            stopTimerIfNecessary();
        }
    };
}
