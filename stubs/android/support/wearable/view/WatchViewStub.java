/*
 * Stand-in for the wearable support library's WatchViewStub (not served here). Once attached to
 * a window, it inflates the layout that its XML names in android:layout into itself and tells its
 * OnLayoutInflatedListener.
 */
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

  public interface OnLayoutInflatedListener {
    void onLayoutInflated(WatchViewStub stub);
  }

  private final int mLayout;
  private boolean mInflated;
  private OnLayoutInflatedListener mListener;

  public WatchViewStub(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Reads android:layout for any screen; the library picks rectLayout or roundLayout by screen
    // shape.
    TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.layout});
    mLayout = a.getResourceId(0, 0);
    a.recycle();
  }

  public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
    mListener = listener;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (!mInflated) {
      mInflated = true;
      LayoutInflater.from(getContext()).inflate(mLayout, this);
      if (mListener != null) {
        mListener.onLayoutInflated(this);
      }
    }
  }
}
