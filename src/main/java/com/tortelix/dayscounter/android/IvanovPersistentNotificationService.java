/*
 * Rebuilds an ongoing notification that shows how far away one saved event is, as queued
 * background work. onHandleWork reads the event and display settings as strings from the
 * CapacitorStorage preferences. It splits the gap between now and the event into days, hours,
 * minutes and seconds, then fills a collapsed and an expanded RemoteViews with the same icon,
 * image, title, distance text and date. It reposts only when a force flag is set, when the key
 * built from the format and the shown count differs from the saved one, or when the event was
 * cleared after a post, so runs that change nothing leave the notification alone.
 */
package com.tortelix.dayscounter.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;

/**
 * Work handed to this class runs in onHandleWork on a background thread, one item at a time, so
 * the preference reads and view building below never block the caller.
 */
public class IvanovPersistentNotificationService extends JobIntentService {

    /**
     * JobIntentService needs every enqueue for one service class to use the same job id, so this
     * fixed id must not be shared with another service class or changed between calls.
     */
    static void enqueuePersistentUpdate(Context context, Intent work) {
        enqueueWork(context, IvanovPersistentNotificationService.class, 198452, work);
    }

    /**
     * Set on the builder below; on Android 8 and later the channel's own sound settings decide
     * what plays instead.
     */
    private Uri getDefaultSoundUri(){
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    @Override
    protected void onHandleWork(@NonNull Intent work) {
        // Every value is stored as a string, so flags are compared to "true" and the event time is
        // parsed. When a key is missing, the icon and image are turned on and format "1" is used.
        SharedPreferences prefs = getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);
        String selectedEventDateUnix = prefs.getString("widgetSelectedEventDateUnix", "");
        String selectedEventTitle = prefs.getString("widgetSelectedEventTitle", "");
        String selectedEventIcon = prefs.getString("widgetSelectedEventIcon", "");
        String renderIcon = prefs.getString("widgetRenderIcon", "true");
        String renderFormat = prefs.getString("widgetRenderFormat", "1");
        String widgetRenderImage = prefs.getString("widgetRenderImage", "true");
        String widgetImageBase64 = prefs.getString("widgetImageBase64", "");
        String savedDistanceBetweenPN = prefs.getString("savedDistanceBetweenPN", "");
        // A missing key reads as "" and so counts as false; only the exact string "true" forces a
        // repost.
        boolean forceUpdatePersistentNotification = prefs.getString("forceUpdatePersistentNotification", "").equals("true");

        SharedPreferences.Editor editor = prefs.edit();

        Context context = getApplicationContext();
        String package_name = context.getPackageName();
        // Every setting below is applied to both layouts, the collapsed one and the expanded one,
        // so both always show the same event.
        RemoteViews persistentNotificationView = new RemoteViews(package_name, R.layout.persistent_notification1);
        RemoteViews persistentNotificationViewExpanded = new RemoteViews(package_name, R.layout.persistent_notification2);

        // Marks that the notification must be reposted. The post at the end also runs when the
        // force flag alone is set.
        boolean updatePN = false;

        if(!selectedEventDateUnix.isEmpty()){
            // A value that fails to parse, including a number outside int range, leaves 0, and the
            // whole rebuild below is skipped.
            int selectedEventDateUnix_int = 0;
            try {
                selectedEventDateUnix_int = Integer.parseInt(selectedEventDateUnix);
            } catch (NumberFormatException ignored) {
            }

            if(selectedEventDateUnix_int != 0) {
                long current_time;
                // Both branches give milliseconds since the epoch; the Instant call is only
                // reached where java.time exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    current_time = Instant.now().toEpochMilli();
                } else {
                    current_time = System.currentTimeMillis();
                }
                // Converted to whole seconds, the same unit as the stored event time, so the two
                // can be subtracted directly.
                current_time = (long) Math.floor(current_time / 1000.0d);
                // An event at exactly the current second counts as upcoming, not past.
                boolean is_past = selectedEventDateUnix_int < current_time;
                // Absolute gap in whole seconds, then split into days, hours and minutes. Leftover
                // seconds only place the seconds timer. Example: 93784 s gives 1 day (86400), leaving
                // 7384, which gives 2 h (7200), leaving 184, which gives 3 min and 4 s.
                long time_diff = Math.abs(current_time - selectedEventDateUnix_int);
                double days_between_dates = ((double) time_diff / 86400);
                int days_between_dates_int = (int) Math.floor(days_between_dates);
                // ost_hour first holds the seconds left after whole days, and after the hours are
                // taken off it holds the seconds left within the hour. It is later reduced modulo
                // 60 to place the seconds timer.
                int ost_hour = (int) (time_diff - days_between_dates_int * 86400L);
                double days_between_dates_hours = ((double) ost_hour / 3600);
                int hours_between_dates_int = (int) Math.floor(days_between_dates_hours);
                ost_hour = ost_hour - hours_between_dates_int * 3600;
                days_between_dates_hours = ((double) ost_hour / 60);
                int min_between_dates_int = (int) Math.floor(days_between_dates_hours);
                // isToday compares calendar days in the device time zone. Adding one day to an
                // event from yesterday lands on today, and subtracting one day from an event
                // tomorrow does too. For example, an event at 23:00 last night seen at 01:00 has a
                // gap of 0 whole days but is flagged as yesterday.
                boolean selectedEventIsToday = DateUtils.isToday(selectedEventDateUnix_int * 1000L);
                boolean selectedEventIsYesterday = DateUtils.isToday(selectedEventDateUnix_int * 1000L + DateUtils.DAY_IN_MILLIS);
                boolean selectedEventIsTomorrow = DateUtils.isToday(selectedEventDateUnix_int * 1000L - DateUtils.DAY_IN_MILLIS);
                // Format plus the smallest unit it shows, and today, yesterday or tomorrow, which turn
                // at midnight while the unit stays; the notification is rebuilt only when this changes
                String distanceBetweenPN = renderFormat
                                            + (!renderFormat.equals("4") && !renderFormat.equals("3") ?
                                                (renderFormat.equals("2") ? hours_between_dates_int : days_between_dates_int)
                                                : min_between_dates_int)
                                            + (selectedEventIsToday ? " today" : selectedEventIsYesterday ? " yesterday" : selectedEventIsTomorrow ? " tomorrow" : "");

                // Example keys: format "1" with 12 days gives "112", and with an event tomorrow
                // "10 tomorrow" or "11 tomorrow". Format "2" with 5 h gives "25", so it changes
                // hourly. Any unknown format tracks days.
                editor.putString("savedDistanceBetweenPN", distanceBetweenPN);

                // An empty saved key means nothing has been posted for an event yet, so the first
                // run always builds.
                if(forceUpdatePersistentNotification || (savedDistanceBetweenPN.isEmpty()) || (!savedDistanceBetweenPN.equals(distanceBetweenPN))){
                    updatePN = true;


                    // The image is shown only when it is enabled and data exists; otherwise both
                    // image views are hidden so no stale picture stays in the layout.
                    if(widgetRenderImage.equals("true") && !widgetImageBase64.isEmpty()){
                        persistentNotificationView.setViewVisibility(R.id.persistent_notification1_event_image_block, View.VISIBLE);
                        persistentNotificationViewExpanded.setViewVisibility(R.id.persistent_notification2_event_image, View.VISIBLE);
                        byte[] decodedString = Base64.decode(widgetImageBase64, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        persistentNotificationView.setImageViewBitmap(R.id.persistent_notification1_event_image, decodedByte);

                        persistentNotificationViewExpanded.setImageViewBitmap(R.id.persistent_notification2_event_image, decodedByte);
                    }else{
                        persistentNotificationView.setViewVisibility(R.id.persistent_notification1_event_image_block, View.GONE);
                        persistentNotificationViewExpanded.setViewVisibility(R.id.persistent_notification2_event_image, View.GONE);
                    }

                    // One colour, black, is used for the icon tint, the texts and every timer
                    // child.
                    int event_render_color = getResources().getColor(android.R.color.black);

                    if(renderIcon.equals("true")) {
                        // The drawable is found by the name "ic__" plus the saved icon name.
                        // getIdentifier returns 0 when no such drawable exists.
                        int icon_identifier = getResources().getIdentifier("ic__" + selectedEventIcon, "drawable", getPackageName());
                        persistentNotificationView.setImageViewResource(R.id.persistent_notification1_event_icon, icon_identifier);
                        persistentNotificationViewExpanded.setImageViewResource(R.id.persistent_notification2_event_icon, icon_identifier);

                        // setColorFilter is called on the ImageView by name, which is how
                        // RemoteViews passes an int to a view method, so the icon takes the text
                        // colour.
                        persistentNotificationView.setInt(R.id.persistent_notification1_event_icon, "setColorFilter", event_render_color);
                        persistentNotificationViewExpanded.setInt(R.id.persistent_notification2_event_icon, "setColorFilter", event_render_color);

                        persistentNotificationView.setViewVisibility(R.id.persistent_notification1_event_icon, View.VISIBLE);
                        persistentNotificationViewExpanded.setViewVisibility(R.id.persistent_notification2_event_icon, View.VISIBLE);
                    }else{
                        persistentNotificationView.setViewVisibility(R.id.persistent_notification1_event_icon, View.GONE);
                        persistentNotificationViewExpanded.setViewVisibility(R.id.persistent_notification2_event_icon, View.GONE);
                    }

                    persistentNotificationView.setTextColor(R.id.persistent_notification1_event_title, event_render_color);
                    persistentNotificationView.setTextColor(R.id.persistent_notification1_event_days_diff, event_render_color);
                    persistentNotificationView.setTextColor(R.id.persistent_notification1_event_date, event_render_color);

                    persistentNotificationViewExpanded.setTextColor(R.id.persistent_notification2_event_title, event_render_color);
                    persistentNotificationViewExpanded.setTextColor(R.id.persistent_notification2_event_days_diff, event_render_color);
                    persistentNotificationViewExpanded.setTextColor(R.id.persistent_notification2_event_date, event_render_color);

                    // The layouts hold 60 timer text views whose ids end in 0 to 59, so each id is
                    // looked up by name. If a lookup or call throws, only that step is skipped.
                    for (int step=0; step < 60; step++) {
                        try {
                            int pn1_event_timer_id = getResources().getIdentifier("persistent_notification1_event_timer_text" + step, "id", package_name);
                            int pn2_event_timer_id = getResources().getIdentifier("persistent_notification2_event_timer_text" + step, "id", package_name);
                            persistentNotificationView.setTextColor(pn1_event_timer_id, event_render_color);
                            persistentNotificationViewExpanded.setTextColor(pn2_event_timer_id, event_render_color);
                        } catch (Exception ignored) {
                        }
                    }

                    persistentNotificationView.setTextViewText(R.id.persistent_notification1_event_title, selectedEventTitle);
                    persistentNotificationViewExpanded.setTextViewText(R.id.persistent_notification2_event_title, selectedEventTitle);

                    Locale currentLocale = Locale.getDefault();
                    String currentLanguage = currentLocale.getLanguage();
                    // Russian, Belarusian and Ukrainian use the three-way plural rule below; every
                    // other language uses one "days" form for any count.
                    boolean simplePluralDay = !currentLanguage.equals("ru") && !currentLanguage.equals("be") && !currentLanguage.equals("uk");

                    int daysTranslate_forDiffDays;

                    // Calendar words win over a count. An event 20 hours ahead that falls on the
                    // next calendar day shows the tomorrow string, not "0" with a days string.
                    if(selectedEventIsToday){
                        daysTranslate_forDiffDays = R.string.today;
                    }else if(selectedEventIsYesterday){
                        daysTranslate_forDiffDays = R.string.yesterday;
                    }else if(selectedEventIsTomorrow){
                        daysTranslate_forDiffDays = R.string.tomorrow;
                    }else{
                        if(simplePluralDay){
                            if(is_past){
                                daysTranslate_forDiffDays = R.string.days_since;
                            }else{
                                daysTranslate_forDiffDays = R.string.days_until;
                            }
                        }else{
                            // Russian, Belarusian and Ukrainian plural forms
                            int n = days_between_dates_int;
                            // Examples: 1, 21 and 101 take the single-day string, but 11 does not.
                            // 2, 3, 4 and 22 take the "few" string, but 12 to 14 do not. 0, 5 to
                            // 20, 25 and the like fall through to the general days string.
                            if (n % 10 == 1 && n % 100 != 11) {
                                if(is_past){
                                    daysTranslate_forDiffDays = R.string.day_since;
                                }else{
                                    daysTranslate_forDiffDays = R.string.day_until;
                                }
                            } else if (n % 10 >= 2 && n % 10 <= 4 && (n % 100 < 10 || n % 100 >= 20)) {
                                if(is_past){
                                    daysTranslate_forDiffDays = R.string.days_since_few;
                                }else{
                                    daysTranslate_forDiffDays = R.string.days_until_few;
                                }
                            } else {
                                if(is_past){
                                    daysTranslate_forDiffDays = R.string.days_since;
                                }else{
                                    daysTranslate_forDiffDays = R.string.days_until;
                                }
                            }
                        }
                    }
                    // The count is prefixed only for real counts. Twelve days until gives "12 "
                    // plus the days-until text, while a tomorrow event shows the word alone.
                    String daysTranslate_forDiffDays_string = getResources().getString(daysTranslate_forDiffDays);
                    if(!selectedEventIsToday && !selectedEventIsYesterday && !selectedEventIsTomorrow){
                        daysTranslate_forDiffDays_string = days_between_dates_int + " " + daysTranslate_forDiffDays_string;
                    }
                    // Format "4" hides the single text line and shows a 60-child timer, which lets
                    // seconds tick on screen without reposting each second.
                    if(renderFormat.equals("4")) {
                        persistentNotificationView.setViewVisibility(R.id.persistent_notification1_event_days_diff, View.GONE);
                        persistentNotificationViewExpanded.setViewVisibility(R.id.persistent_notification2_event_days_diff, View.GONE);

                        persistentNotificationView.setViewVisibility(R.id.persistent_notification1_event_timer, View.VISIBLE);
                        persistentNotificationViewExpanded.setViewVisibility(R.id.persistent_notification2_event_timer, View.VISIBLE);

                        String hour_string = getResources().getString(R.string.hours);
                        String min_string = getResources().getString(R.string.minutes);
                        String sec_string = getResources().getString(R.string.seconds);
                        // Days, hours and minutes are fixed for this post; only the seconds differ
                        // between children.
                        String string_for_set = daysTranslate_forDiffDays_string + ", " + hours_between_dates_int + " " + hour_string + ", " + min_between_dates_int + " " + min_string + ", ";

                        // One child per second; the flipper animates through them
                        for (int step=0; step < 60; step++) {
                            try {
                                int pn1_event_timer_id = getResources().getIdentifier("persistent_notification1_event_timer_text" + step, "id", package_name);
                                int pn2_event_timer_id = getResources().getIdentifier("persistent_notification2_event_timer_text" + step, "id", package_name);
                                // Past events count up, so child 7 reads 7 s. Upcoming events
                                // count down, so child 7 reads 52 s.
                                persistentNotificationView.setTextViewText(pn1_event_timer_id, string_for_set + (is_past ? step : (59 - step) ) + " " + sec_string);
                                persistentNotificationViewExpanded.setTextViewText(pn2_event_timer_id, string_for_set + (is_past ? step : (59 - step) ) + " " + sec_string);
                            } catch (Exception ignored) {
                            }
                        }

                        // Both start at the child that reads the leftover seconds: child s for past
                        // events, and child 59 − s for future ones.
                        persistentNotificationView.setDisplayedChild(R.id.persistent_notification1_event_timer, is_past ? ost_hour % 60 : 59 - ost_hour % 60);
                        // Example: 184 leftover seconds in the hour gives 4. For an upcoming event
                        // that selects child 55, whose text reads 59 − 55 = 4 s.
                        persistentNotificationViewExpanded.setDisplayedChild(R.id.persistent_notification2_event_timer, is_past ? ost_hour % 60 : 59 - ost_hour % 60);
                    }else{
                        persistentNotificationView.setViewVisibility(R.id.persistent_notification1_event_days_diff, View.VISIBLE);
                        persistentNotificationViewExpanded.setViewVisibility(R.id.persistent_notification2_event_days_diff, View.VISIBLE);

                        persistentNotificationView.setViewVisibility(R.id.persistent_notification1_event_timer, View.GONE);
                        persistentNotificationViewExpanded.setViewVisibility(R.id.persistent_notification2_event_timer, View.GONE);
                        // Format "3" appends hours and minutes, and "2" appends hours. Format "1"
                        // and any unknown value keep only the day text, which matches the key that
                        // tracks days for them.
                        switch (renderFormat) {
                            case "3":
                                String hour_string = getResources().getString(R.string.hours);
                                String min_string = getResources().getString(R.string.minutes);
                                daysTranslate_forDiffDays_string = daysTranslate_forDiffDays_string + ", " + hours_between_dates_int + " " + hour_string + ", " + min_between_dates_int + " " + min_string;
                                break;
                            case "2":
                                hour_string = getResources().getString(R.string.hours);
                                daysTranslate_forDiffDays_string = daysTranslate_forDiffDays_string + ", " + hours_between_dates_int + " " + hour_string;
                                break;
                        }
                        persistentNotificationView.setTextViewText(R.id.persistent_notification1_event_days_diff, daysTranslate_forDiffDays_string);
                        persistentNotificationViewExpanded.setTextViewText(R.id.persistent_notification2_event_days_diff, daysTranslate_forDiffDays_string);
                    }


                    // The event's calendar date, written as the day, the full month name and the
                    // year in the device locale.
                    String widgetEventDate = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(new Date(selectedEventDateUnix_int * 1000L));
                    persistentNotificationView.setTextViewText(R.id.persistent_notification1_event_date, widgetEventDate);

                    persistentNotificationViewExpanded.setTextViewText(R.id.persistent_notification2_event_date, widgetEventDate);
                }
            }
        }else if(!savedDistanceBetweenPN.isEmpty()){
            // With no event saved but a key left from an earlier post, the shown event is replaced
            // once by the no-event text. Clearing the key stops later runs from reposting until an
            // event is chosen again.
            updatePN = true;
            persistentNotificationView.setViewVisibility(R.id.persistent_notification1_event_icon, View.GONE);
            persistentNotificationView.setTextViewText(R.id.persistent_notification1_event_title, getResources().getString(R.string.no_event_title));
            persistentNotificationView.setTextViewText(R.id.persistent_notification1_event_days_diff, getResources().getString(R.string.no_event_text));
            persistentNotificationView.setTextViewText(R.id.persistent_notification1_event_date, "");
            persistentNotificationView.setViewVisibility(R.id.persistent_notification1_event_image, View.GONE);
            persistentNotificationView.setViewVisibility(R.id.persistent_notification1_event_days_diff, View.VISIBLE);
            persistentNotificationView.setViewVisibility(R.id.persistent_notification1_event_timer, View.GONE);

            persistentNotificationViewExpanded.setViewVisibility(R.id.persistent_notification2_event_icon, View.GONE);
            persistentNotificationViewExpanded.setTextViewText(R.id.persistent_notification2_event_title, getResources().getString(R.string.no_event_title));
            persistentNotificationViewExpanded.setTextViewText(R.id.persistent_notification2_event_days_diff, getResources().getString(R.string.no_event_text));
            persistentNotificationViewExpanded.setTextViewText(R.id.persistent_notification2_event_date, "");
            persistentNotificationViewExpanded.setViewVisibility(R.id.persistent_notification2_event_image, View.GONE);
            persistentNotificationViewExpanded.setViewVisibility(R.id.persistent_notification2_event_days_diff, View.VISIBLE);
            persistentNotificationViewExpanded.setViewVisibility(R.id.persistent_notification2_event_timer, View.GONE);

            editor.putString("savedDistanceBetweenPN", "");
        }

        // Preferences are committed only here. When nothing changed, the editor is dropped, so the
        // new key written above is not saved either.
        if(forceUpdatePersistentNotification || updatePN){
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int pend_intent_flag;
            // Android 12 and later require an explicit mutability flag on every PendingIntent.
            // FLAG_UPDATE_CURRENT keeps reusing one intent rather than creating another.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pend_intent_flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            } else {
                pend_intent_flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A channel must exist before posting on Android 8 and later. Creating it again
                // with the same id does not reset the user's settings for it.
                NotificationChannel notificationChannel = new NotificationChannel("permanent_love_channel", "Days_permanent_notification_channel", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("Channel for days counter permanent notification");
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Intent deepLinkIntent = new Intent(context, MainActivity.class);
            // Tapping the notification opens the main activity.
            PendingIntent deepLinkPendingIntent = PendingIntent.getActivity(context, 0, deepLinkIntent, pend_intent_flag);

            // Marked ongoing so the user cannot swipe it away; it is replaced in place on each
            // update.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "permanent_love_channel")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSound(getDefaultSoundUri())
                    .setContentIntent(deepLinkPendingIntent)
                    .setOngoing(true);

            // Routine updates stay silent because of setOnlyAlertOnce, while a forced update may
            // alert again.
            if (!forceUpdatePersistentNotification) {
                notificationBuilder.setOnlyAlertOnce(true);
            }
            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(persistentNotificationView)
                    .setCustomBigContentView(persistentNotificationViewExpanded);
            try {
                // The same notification id is used every time, so each post replaces the existing
                // notification instead of adding another. A failed post is ignored, and the
                // preferences below are still saved.
                notificationManager.notify(178178, notificationBuilder.build());
            } catch (Exception ignored) {
            }

            // The force flag is cleared so the next run goes back to comparing keys.
            if (forceUpdatePersistentNotification) {
                editor.remove("forceUpdatePersistentNotification");
            }
            editor.apply();
        }
    }
}
