/*
 * Stand-in for the wearable support library's WearableActivity (not served here). The watch's
 * system, which is not here, calls onEnterAmbient and onExitAmbient; isAmbient follows them once
 * setAmbientEnabled has allowed ambient mode.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {
  private boolean mAmbientEnabled;
  private boolean mAmbient;

  public final void setAmbientEnabled() {
    mAmbientEnabled = true;
  }

  public final boolean isAmbient() {
    return mAmbient;
  }

  public void onEnterAmbient(Bundle ambientDetails) {
    mAmbient = mAmbientEnabled;
  }

  public void onUpdateAmbient() {
  }

  public void onExitAmbient() {
    mAmbient = false;
  }
}
