/*
 * Stand-in for the wearable support library's DismissOverlayView (not served here). An overlay,
 * hidden at first: showIntroIfNecessary shows the intro text on the first launch only, show()
 * shows a control that finishes the activity when tapped. A tap elsewhere hides the overlay.
 */
package android.support.wearable.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DismissOverlayView extends FrameLayout {
  private static final String PREF_INTRO_SHOWN = "dismiss_overlay_intro_shown";

  private final TextView mIntro;
  private final Button mDismissButton;

  public DismissOverlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(0xCC000000);
    mIntro = new TextView(context);
    mIntro.setTextColor(Color.WHITE);
    mIntro.setGravity(Gravity.CENTER);
    addView(mIntro, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    mDismissButton = new Button(context);
    mDismissButton.setText("Exit");
    mDismissButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((Activity) getContext()).finish();
      }
    });
    addView(mDismissButton,
        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        setVisibility(GONE);
      }
    });
    setVisibility(GONE);
  }

  public void setIntroText(int textResId) {
    mIntro.setText(textResId);
  }

  public void showIntroIfNecessary() {
    SharedPreferences prefs =
        getContext().getSharedPreferences(PREF_INTRO_SHOWN, Context.MODE_PRIVATE);
    if (!prefs.getBoolean(PREF_INTRO_SHOWN, false)) {
      prefs.edit().putBoolean(PREF_INTRO_SHOWN, true).apply();
      showOnly(mIntro);
    }
  }

  public void show() {
    showOnly(mDismissButton);
  }

  private void showOnly(View child) {
    mIntro.setVisibility(child == mIntro ? VISIBLE : GONE);
    mDismissButton.setVisibility(child == mDismissButton ? VISIBLE : GONE);
    setVisibility(VISIBLE);
  }
}
