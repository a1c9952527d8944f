package com.zennelio.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;

import com.zennelio.R;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.activity.EtradeActivity;
import com.zennelio.view.activity.IntroActivity;

import java.util.Locale;
import java.util.Random;

/**
 * Constructing this object posts a notification at once; there is no separate show call.
 */
public class EtradeNotification {

    private String content, title, path;
    private static final String TAG = "EtradeNotification";
    private Context context;
    private int default_notification_ID = 101;
    SharedPrefsUtils preferences;
    private String renderType;
    // The notification's id, also its tap's request code, so each notification keeps its own extras.
    private final int notificationKey = getNotificationKey();

    public EtradeNotification(Context context, String content, String title, String path, String renderType) {
        this.context = context;
        this.content = content;
        this.title = title == null ? "" : title;   // a data-only push may carry no title
        this.path = path;
        this.renderType = renderType;
        preferences = new SharedPrefsUtils(context);
        // Runs last so that preferences and renderType are already set when the tap intent is
        // built.
        createNotification(content, this.context.getString(R.string.notification_channel_id), this.context.getString(R.string.notification_channel_name));
    }

    public String getContent() {
        return content;
    }

    public String getUrlPath() {
        return path;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Builds the notification and posts it, replacing the default one.
     */
    private void createNotification(String message, String channelId, String channelName) {
        Notification.Builder notification;
        notification = buildNotification(message, title);
        NotificationManager notificationManager = getManager();
        // Clears any notification under id 101 before posting. Posted keys fall in 1..99, so the
        // new one never uses 101.
        notificationManager.cancel(default_notification_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a notification needs a channel. Creating a channel that
            // already exists keeps its user settings.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notification.setChannelId(channelId);
        }
        notificationManager.notify(notificationKey, notification.build());
    }

    /**
     * Returns the title parsed as HTML.
     */
    private CharSequence getTitleString() {
        // The flags overload exists only from Android N. Legacy mode keeps parsing the same on
        // both branches.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Html.fromHtml(title);
        } else {
            return Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY);
        }
    }

    /**
     * Builds the notification content with a bold title.
     */
    private Notification.Builder buildNotification(String message, String title) {
        Spannable spannableTitle = new SpannableString(Html.fromHtml(String.format(Locale.getDefault(), "<strong>%s</strong>", title)));
        // fromHtml strips tags and decodes entities, so the text can be shorter than title. For
        // example, "A &amp; B" (9 chars) parses to "A & B" (5), and the span ends at 5.
        spannableTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, Math.min(title.length(), spannableTitle.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Notification.Builder builder =
                new Notification.Builder(context)
                        .setSmallIcon(R.drawable.ic_push)
                        .setContentText(message)
                        .setContentTitle(spannableTitle)
                        .setAutoCancel(true)
                        .setStyle(new Notification.InboxStyle().addLine(spannableTitle))
                        .setStyle(new Notification.BigTextStyle().bigText(message).setBigContentTitle(spannableTitle))
                        .setContentIntent(getPendingIntent());
        // Check if current OS version is lollipop or newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Set the content color
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        }
        // Up to Android M the collapsed title shows the channel name string instead of the pushed
        // title.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            builder.setContentTitle(context.getString(R.string.notification_channel_name));
        }
        return builder;
    }

    private Notification.Style getNotificationStyle(CharSequence message) {
        return new Notification.BigTextStyle()
                .bigText(message)
                .setBigContentTitle(title);
    }

    private NotificationManager getManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static int getNotificationKey() {
        final int min = 1;
        final int max = 99;
        Random r = new Random();
        // nextInt(99) gives 0..98, so keys run 1..99. A repeated key replaces the earlier
        // notification.
        return r.nextInt(max) + min;
    }

    /**
     * Builds the intent that opens the app when the notification is tapped.
     */
    private PendingIntent getPendingIntent() {
        Intent intent;
        boolean loggedIn;
        if (preferences.userLoggedIn()) {
            Log.v("etrade", "Etrade Activity from notification");
            intent = new Intent(context, EtradeActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            loggedIn = true;
        } else {
            loggedIn = false;
            intent = new Intent(context, IntroActivity.class);
        }
        // Deep-link extras are added only for a non-empty path. render_type goes with them even
        // when it is null.
        if (getUrlPath() != null && !getUrlPath().isEmpty()) {
            intent.putExtra("url_bundle", getUrlPath());
            intent.putExtra("render_type", renderType);
        }
        intent.putExtra("notification", "");
        // FLAG_IMMUTABLE is passed only from Android M on, where the constant exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (loggedIn) {
                // The request code is the notification's key, so each notification has its own
                // pending intent; FLAG_UPDATE_CURRENT updates the one of a key that comes again, as
                // its notification is replaced.
                // FLAG_ONE_SHOT lets the intro intent fire once.
                return PendingIntent.getActivity(context, notificationKey /* Request code */, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                return PendingIntent.getActivity(context, notificationKey /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        } else {
            if (loggedIn) {
                return PendingIntent.getActivity(context, notificationKey /* Request code */, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                return PendingIntent.getActivity(context, notificationKey /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
    }
}
