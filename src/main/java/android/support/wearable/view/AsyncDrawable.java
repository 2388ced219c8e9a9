package android.support.wearable.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.Nullable;

/**
 * Drawable that will fade the previous drawable into this drawable when the contents change.
 */
class AsyncDrawable extends CrossfadeDrawable {
    private static final int DEFAULT_DURATION_MS = 100;

    private static final int TRANSITION_STARTING = 0;
    private static final int TRANSITION_RUNNING = 1;
    private static final int TRANSITION_NONE = 2;
    private static final int TRANSITION_COMPLETE = 3;

    int mTransitionState = TRANSITION_NONE;

    private int mDuration;
    private long mStartTimeMillis;

    /**
     * Creates a new AsyncDrawable using the provided {@code initialContent}.
     */
    public AsyncDrawable(@Nullable Drawable initialContent) {
        setBase(initialContent);
    }

    /**
     * Replaces the content of this drawable with {@code content} using the default duration of
     * 100ms to fade into the new content.
     */
    public void updateContent(Drawable content) {
        updateContent(content, DEFAULT_DURATION_MS);
    }

    /**
     * Replaces the content of this drawable with {@code content}, fading to the new content over
     * {@code durationMillis}.
     */
    public void updateContent(Drawable content, int durationMillis) {
        //  If we are already transitioning, ignore this request.
        if (mTransitionState != TRANSITION_NONE) {
            return;
        }
        // If we don't have any content currently, there is nothing to fade from, so just
        // immediately set the content. If durationMillis is 0, then we don't want to fade at all,
        // so also immediately update the content.
        if (getBase() == null || durationMillis == 0) {
            // COMPLETE is not NONE, so every later updateContent call is ignored and the content
            // is set at most once.
            mTransitionState = TRANSITION_COMPLETE;
            setBase(content);
            return;
        }
        mTransitionState = TRANSITION_STARTING;
        setFading(content);
        mDuration = durationMillis;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        switch (mTransitionState) {
            case TRANSITION_STARTING:
                // The clock starts at the first draw, not at updateContent, so the fade is not
                // shortened by time spent before the view is drawn.
                mStartTimeMillis = SystemClock.uptimeMillis();
                mTransitionState = TRANSITION_RUNNING;
                // Requests another frame, which takes the RUNNING branch.
                invalidateSelf();
                break;

            case TRANSITION_RUNNING:
                float progress =
                        (SystemClock.uptimeMillis() - mStartTimeMillis) / (float) mDuration;
                // Clamped so a late frame ends exactly at 1, e.g. 150ms elapsed of 100ms gives
                // 1.5, clamped to 1.
                progress = Math.min(1f, progress);
                setProgress(progress);
                // Leaving RUNNING stops further invalidation, which ends the animation.
                if (progress == 1f) {
                    mTransitionState = TRANSITION_COMPLETE;
                }
                break;
        }
    }
}
