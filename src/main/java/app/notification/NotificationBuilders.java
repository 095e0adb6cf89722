/*
 * Creates a fresh Android notification builder tied to a given notification channel.
 */
package app.notification;

import android.app.Notification;
import android.content.Context;

/** {@code Notification.Builder}-related operations. */
public abstract class NotificationBuilders {

  /** Creates a {@code Notification.Builder}. */
  public static Notification.Builder createBuilder(Context context, String channelId) {
    // This constructor that takes a channel ID exists only on Android API level 26 and later.
    return new Notification.Builder(context, channelId);
  }
}
