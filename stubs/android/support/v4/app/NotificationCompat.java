/*
 * Stand-in for the support library's NotificationCompat (the maker's own library, so not taken
 * from a registry), with only the members this app calls. Each builder and extender hands on to
 * the framework's android.app.Notification counterpart, which does the work.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

  public static class Builder {
    private final Notification.Builder mBuilder;

    public Builder(Context context) {
      mBuilder = new Notification.Builder(context);
    }

    public Builder addAction(Action action) {
      mBuilder.addAction(action.mAction);
      return this;
    }

    public Builder setContentTitle(CharSequence title) {
      mBuilder.setContentTitle(title);
      return this;
    }

    public Builder setContentText(CharSequence text) {
      mBuilder.setContentText(text);
      return this;
    }

    public Builder setSmallIcon(int icon) {
      mBuilder.setSmallIcon(icon);
      return this;
    }

    public Builder extend(WearableExtender extender) {
      mBuilder.extend(extender.mExtender);
      return this;
    }

    public Builder setVibrate(long[] pattern) {
      mBuilder.setVibrate(pattern);
      return this;
    }

    public Notification build() {
      return mBuilder.build();
    }
  }

  public static class Action {
    final Notification.Action mAction;

    /**
     * In this stub an Action can only be made through Action.Builder, from a framework action. The
     * support library's Action also has a public constructor that takes an icon, a title and a
     * PendingIntent.
     */
    Action(Notification.Action action) {
      mAction = action;
    }

    public static class Builder {
      private final Notification.Action.Builder mBuilder;

      public Builder(int icon, CharSequence title, PendingIntent intent) {
        mBuilder = new Notification.Action.Builder(icon, title, intent);
      }

      public Builder extend(WearableExtender extender) {
        mBuilder.extend(extender.mExtender);
        return this;
      }

      public Action build() {
        return new Action(mBuilder.build());
      }
    }

    public static class WearableExtender {
      final Notification.Action.WearableExtender mExtender =
          new Notification.Action.WearableExtender();

      public WearableExtender setAvailableOffline(boolean availableOffline) {
        mExtender.setAvailableOffline(availableOffline);
        return this;
      }
    }
  }

  public static class WearableExtender {
    final Notification.WearableExtender mExtender = new Notification.WearableExtender();

    public WearableExtender setContentAction(int actionIndex) {
      mExtender.setContentAction(actionIndex);
      return this;
    }

    public WearableExtender setBackground(Bitmap background) {
      mExtender.setBackground(background);
      return this;
    }

    public WearableExtender setHintHideIcon(boolean hintHideIcon) {
      mExtender.setHintHideIcon(hintHideIcon);
      return this;
    }
  }
}
