/*
 * Draws the home screen widget on a background worker from strings the app keeps in the
 * CapacitorStorage preferences: the selected event's Unix seconds, title, icon, colours, image and
 * display format. Work arrives through startWidgetUpdate, which the widget provider and the plugin
 * call. When the forceUpdateWidget flag is "true", styles and the click action are rebuilt, the
 * whole widget is replaced and the flag is cleared. Otherwise a distance string is computed and
 * the text is resent as a partial update only when it differs from savedDistanceBetween. With no
 * event selected, the widget is reset to its not-selected text once.
 */
package com.tortelix.dayscounter.android;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;

public class IvanovAppWidgetService extends JobIntentService {
    /**
     * JobIntentService ties queued work for a service class to one job id, so every enqueue must
     * use 198451; all callers in this code go through this method.
     */
    static void startWidgetUpdate(Context context, Intent work) {
        JobIntentService.enqueueWork(context, IvanovAppWidgetService.class, 198451, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        ComponentName widgetComponent = new ComponentName(this, IvanovAppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);

        // With no placed widgets nothing is drawn and the preferences, including the force flag,
        // are left as they are.
        if (appWidgetIds.length == 0) return;

        // forceFullUpdate chooses updateAppWidget over partiallyUpdateAppWidget; partialUpdate
        // records whether anything changed and needs sending at all.
        boolean forceFullUpdate;
        boolean partialUpdate;

        // preferences
        SharedPreferences prefs = this.getSharedPreferences("CapacitorStorage", MODE_PRIVATE);
        // Every value is a string and flags are compared to "true", so an absent key leaves the
        // icon and image on and dark mode off.
        String widgetSelectedEventDateUnix = prefs.getString("widgetSelectedEventDateUnix", "");
        String widgetSelectedEventTitle    = prefs.getString("widgetSelectedEventTitle", "");
        String widgetSelectedEventIcon     = prefs.getString("widgetSelectedEventIcon", "");
        String widgetRenderIcon            = prefs.getString("widgetRenderIcon", "true");
        String widgetBackgroundHEX         = prefs.getString("widgetBackgroundAHEX", "");
        String widgetRenderFormat          = prefs.getString("widgetRenderFormat", "1");
        String widgetDarkMode              = prefs.getString("widgetDarkMode", "false");
        String widgetRenderImage           = prefs.getString("widgetRenderImage", "true");
        String widgetImageBase64           = prefs.getString("widgetImageBase64", "");
        String savedDistanceBetween        = prefs.getString("savedDistanceBetween", "");
        String isForceUpdateWidget         = prefs.getString("forceUpdateWidget", "");
        SharedPreferences.Editor editor = prefs.edit();

        // A new RemoteViews carries only the actions set in this run: a partial update merges just
        // these into the widget, while a full update replaces all earlier ones, which is why
        // styles are rebuilt only on full updates.
        RemoteViews widgetView = new RemoteViews(getPackageName(), R.layout.app_widget_layout);

        // The click action is set only on full updates, because a partial update keeps the one
        // already on the widget.
        if (isForceUpdateWidget.equals("true")) {
            forceFullUpdate = true;
            partialUpdate = true;

            Intent widgetClickIntent = new Intent(this, MainActivity.class);
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for MainActivity
            // across runs instead of piling up new ones.
            PendingIntent clickAction = PendingIntent.getActivity(this, 0, widgetClickIntent, flags);
            widgetView.setOnClickPendingIntent(R.id.app_widget_layout_actions, clickAction);
        } else {
            forceFullUpdate = false;
            partialUpdate = false;
        }

        // An empty selection skips to the reset branch further down.
        if (!widgetSelectedEventDateUnix.isEmpty()) {
            int widgetTargetUnix = 0;

            try {
                // Text that is not an int, including a number outside int range, leaves 0, which
                // skips all drawing; a forced run then sends only the click action.
                widgetTargetUnix = Integer.parseInt(widgetSelectedEventDateUnix);
            } catch (NumberFormatException ignored) {}

            // do the widget update
            if (widgetTargetUnix != 0) {
                // update widget styles
                if (forceFullUpdate) {
                    widgetView.setTextViewText(R.id.app_widget_event_title, widgetSelectedEventTitle);

                    // widgetDarkMode "true" picks black, anything else white; the same colour
                    // tints the icon and every text view below.
                    int widgetFontColor = getResources().getColor(widgetDarkMode.equals("true")
                        ? android.R.color.black
                        : android.R.color.white
                    );
                    if (widgetRenderIcon.equals("true")) {
                        // The drawable is looked up by the name ic__ plus the stored icon; an
                        // unknown name makes getIdentifier return 0.
                        int resID = getResources().getIdentifier("ic__" + widgetSelectedEventIcon, "drawable", getPackageName());
                        widgetView.setImageViewResource(R.id.app_widget_event_icon, resID);
                        widgetView.setInt(R.id.app_widget_event_icon, "setColorFilter", widgetFontColor);
                        widgetView.setViewVisibility(R.id.app_widget_event_icon, View.VISIBLE);
                    } else {
                        widgetView.setViewVisibility(R.id.app_widget_event_icon, View.GONE);
                    }

                    widgetView.setTextColor(R.id.app_widget_event_title, widgetFontColor);
                    widgetView.setTextColor(R.id.app_widget_event_timer, widgetFontColor);
                    widgetView.setTextColor(R.id.app_widget_event_date, widgetFontColor);

                    String packageName = getPackageName();
                    // The 60 numbered timer_text views are the frames of the animated seconds
                    // display filled in further down; each gets the text colour, and a failure on
                    // any one is ignored so the rest still apply.
                    for (int i = 0; i < 60; i++) {
                        try {
                            widgetView.setTextColor(getResources().getIdentifier("app_widget_event_timer_text" + i, "id", packageName), widgetFontColor);
                        } catch (Exception ignored) {}
                    }

                    if (widgetRenderImage.equals("true") && !widgetImageBase64.isEmpty()) {
                        // The image is decoded from Base64 only on full updates, so partial
                        // updates keep the bitmap already sent.
                        byte[] decodedString = Base64.decode(widgetImageBase64, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        widgetView.setImageViewBitmap(R.id.app_widget_event_image, decodedByte);
                        widgetView.setViewVisibility(R.id.app_widget_event_image, View.VISIBLE);
                    } else {
                        widgetView.setViewVisibility(R.id.app_widget_event_image, View.GONE);
                    }

                    if (!widgetBackgroundHEX.isEmpty()) {
                        int backgroundColor;
                        try {
                            // An unparsable colour falls back to black instead of failing the
                            // whole update; an empty value leaves the layout's own background.
                            backgroundColor = Color.parseColor(widgetBackgroundHEX);
                        } catch (Throwable e) {
                            backgroundColor = Color.BLACK;
                        }
                        widgetView.setInt(R.id.app_widget_layout, "setBackgroundColor", backgroundColor);
                    }
                }

                // how many days between
                long instant = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? Instant.now().toEpochMilli()
                    : System.currentTimeMillis();
                // Both sides are whole seconds: current time floored to seconds minus the target,
                // made absolute so the same split into days, hours and minutes works before and
                // after the target.
                long diff = Math.abs(((long) Math.floor(instant / 1000.0)) - widgetTargetUnix);
                // True only once the current second is past the target; equal seconds give false.
                boolean isFuture = ((long) Math.floor(instant / 1000.0)) > widgetTargetUnix;

                // Worked example: diff 90061 s gives 1 day (86400). The remaining 3661 s gives 1
                // hour, then 61 s gives 1 minute, and the leftover second only places the flipper.
                int diffDays = (int) Math.floor((double) diff / (60 * 60 * 24));
                diff -= (diffDays * 60L * 60L * 24L);
                int diffHours = (int) Math.floor((double) diff / (60 * 60));
                diff -= (diffHours * 60L * 60L);
                int diffMinutes = (int) Math.floor((double) diff / (60));

                // The 1000L widens to long before multiplying, so the millisecond value can't
                // overflow int.
                long widgetTargetMstime = widgetTargetUnix * 1000L;
                // isToday compares calendar days in the device time zone; the target plus one day
                // being today means it was yesterday, and minus one day means it is tomorrow.
                boolean isToday = DateUtils.isToday(widgetTargetMstime);
                boolean isEarlier = DateUtils.isToday(widgetTargetMstime + DateUtils.DAY_IN_MILLIS);
                boolean isLater = DateUtils.isToday(widgetTargetMstime - DateUtils.DAY_IN_MILLIS);

                // The format digit is prefixed so that a format change never matches the saved
                // value. For example, format 2 at 5 hours gives "25". Formats 3 and 4 change every
                // minute, format 2 every hour, and others every day. Today, yesterday or tomorrow is
                // added, as it turns at midnight while the count stays: "10 tomorrow".
                String currentDistance = widgetRenderFormat
                    + (widgetRenderFormat.equals("4") || widgetRenderFormat.equals("3") ? diffMinutes : widgetRenderFormat.equals("2") ? diffHours : diffDays)
                    + (isToday ? " today" : isEarlier ? " yesterday" : isLater ? " tomorrow" : "");
                // Unforced runs with a saved value equal to the new string send nothing; for
                // example, format 1 at 12 days gives "112" again until the day changes. A forced
                // run or an empty saved value always redraws.
                if (!partialUpdate && !savedDistanceBetween.isEmpty() && savedDistanceBetween.equals(currentDistance)) {
                    partialUpdate = false;
                } else {
                    partialUpdate = true;
                }

                // update widget if something was changed
                if (partialUpdate) {
                    // Kept in the editor, which is applied in the finally block below even if the
                    // widget call throws.
                    editor.putString("savedDistanceBetween", currentDistance);

                    String formattedDay;
                    String locale = Locale.getDefault().getLanguage();
                    // ru, be and uk take the three plural forms chosen below; every other language
                    // uses a single after or before string.
                    boolean useSingular = !locale.equals("ru") && !locale.equals("be") && !locale.equals("uk");

                    Resources resources = getResources();
                    if (isToday) {
                        formattedDay = resources.getString(R.string.app_widget_days_today);
                    } else if (isEarlier) {
                        formattedDay = resources.getString(R.string.app_widget_days_early);
                    } else if (isLater) {
                        formattedDay = resources.getString(R.string.app_widget_days_later);
                    } else if (useSingular) {
                        formattedDay = isFuture
                            ? resources.getString(R.string.app_widget_days_after)
                            : resources.getString(R.string.app_widget_days_before);
                    } else {
                        // Example: 21 takes the one form (21 % 10 is 1, 21 % 100 is 21) while 11
                        // does not; 23 takes the two-to-four form, 13 falls through to the general
                        // one.
                        if (diffDays % 10 == 1 && diffDays % 100 != 11) {
                            formattedDay = isFuture
                                ? resources.getString(R.string.app_widget_days_after_one)
                                : resources.getString(R.string.app_widget_days_before_one);
                        } else if (diffDays % 10 >= 2 && diffDays % 10 <= 4 && (diffDays % 100 < 10 || diffDays % 100 >= 20)) {
                            formattedDay = isFuture
                                ? resources.getString(R.string.app_widget_days_after_two_four)
                                : resources.getString(R.string.app_widget_days_before_two_four);
                        } else {
                            formattedDay = isFuture
                                ? resources.getString(R.string.app_widget_days_after)
                                : resources.getString(R.string.app_widget_days_before);
                        }
                    }

                    // Today, yesterday and tomorrow labels stand without a count; other days get
                    // the number in front, as in 12 followed by the label.
                    if (!isToday && !isEarlier && !isLater) {
                        formattedDay = diffDays + " " + formattedDay;
                    }

                    // A neighbouring calendar day lies under 48 hours away, so diffDays can only
                    // be 1 here and the hard-coded 1 matches it; for example, 30 hours after a
                    // target that was yesterday shows the yesterday label, ", 1 " with the one-day
                    // string, then 6 hours.
                    if ((widgetRenderFormat.equals("4") || widgetRenderFormat.equals("3") || widgetRenderFormat.equals("2")) && (isLater || isEarlier) && diffDays > 0) {
                        formattedDay += ", 1 " + getResources().getString(isFuture ? R.string.app_widget_days_after_one : R.string.app_widget_days_before_one);
                    }

                    // stopwatch style
                    if (widgetRenderFormat.equals("4")) {
                        // Format 4 hides the static timer and shows the animated view, whose 60
                        // children each hold the full text with a different seconds value.
                        widgetView.setViewVisibility(R.id.app_widget_event_timer, View.GONE);
                        widgetView.setViewVisibility(R.id.app_widget_event_timer_animated, View.VISIBLE);
                        String hoursString = getResources().getString(R.string.app_widget_days_hours);
                        String minutesString = getResources().getString(R.string.app_widget_days_minutes);
                        String secondsString = getResources().getString(R.string.app_widget_days_seconds);
                        String customText = formattedDay + ", " + diffHours + " " + hoursString + ", " + diffMinutes + " " + minutesString + ", ";
                        String packageName = getPackageName();
                        for (int i = 0; i < 60; i++) {
                            try {
                                int resID = getResources().getIdentifier("app_widget_event_timer_text" + i, "id", packageName);
                                // After the target child i shows i seconds, before it 59 - i, so
                                // stepping through the children counts up after the target and
                                // down before it; for example, child 5 reads 5 after the target
                                // and 54 before it.
                                String secondsText = isFuture ? i + " " + secondsString : (59 - i) + " " + secondsString;
                                widgetView.setTextViewText(resID, customText + secondsText);
                            } catch (Exception ignored) {}
                        }
                        // resetting the seconds animation whenever the shown value changes
                        if (partialUpdate) {
                            // Restarts at the child that shows the leftover seconds, in the seconds
                            // order set above.
                            widgetView.setDisplayedChild(R.id.app_widget_event_timer_animated, isFuture ? (int) (diff % 60) : 59 - (int) (diff % 60));
                        }
                    } else {
                        // Both visibilities are set, because the views may still be in the state
                        // an earlier format 4 run left them in.
                        widgetView.setViewVisibility(R.id.app_widget_event_timer, View.VISIBLE);
                        widgetView.setViewVisibility(R.id.app_widget_event_timer_animated, View.GONE);

                        // dd format
                        if (widgetRenderFormat.equals("3")) {
                            // Format 3 appends hours and minutes and format 2 hours only; format 1
                            // or any other value shows the day text alone.
                            formattedDay += ", " + diffHours + " " + getResources().getString(R.string.app_widget_days_hours) + ", " + diffMinutes + " " + getResources().getString(R.string.app_widget_days_minutes);
                        } else if (widgetRenderFormat.equals("2")) {
                            formattedDay += ", " + diffHours + " " + getResources().getString(R.string.app_widget_days_hours);
                        }
                        widgetView.setTextViewText(R.id.app_widget_event_timer, formattedDay);
                    }

                    // event date
                    SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
                    // The date is drawn from the target milliseconds as day, full month name and
                    // year in the default locale and time zone.
                    Date widgetDate = new Date(widgetTargetMstime);
                    String currentDate = dateFormat.format(widgetDate);

                    widgetView.setTextViewText(R.id.app_widget_event_date, currentDate);
                }
            }
        } else if (!savedDistanceBetween.isEmpty()) {
            // reset if not selected
            partialUpdate = true;
            // Reached only when something was shown before, since savedDistanceBetween is
            // non-empty; clearing it below makes the reset happen once and later runs send
            // nothing.
            widgetView.setViewVisibility(R.id.app_widget_event_icon, View.GONE);
            widgetView.setTextViewText(R.id.app_widget_event_title, getResources().getString(R.string.app_widget_not_selected_title));
            widgetView.setTextViewText(R.id.app_widget_event_timer, getResources().getString(R.string.app_widget_not_selected_text));
            widgetView.setTextViewText(R.id.app_widget_event_date, "");

            // reset background
            widgetView.setViewVisibility(R.id.app_widget_event_image, View.GONE);

            // reset timer
            widgetView.setViewVisibility(R.id.app_widget_event_timer, View.VISIBLE);
            widgetView.setViewVisibility(R.id.app_widget_event_timer_animated, View.GONE);
            editor.putString("savedDistanceBetween", "");
        }

        // update widget
        if (forceFullUpdate || partialUpdate) {
            try {
                // A full update replaces the entire widget; otherwise only the actions set in this
                // run are merged in.
                if (forceFullUpdate) {
                    appWidgetManager.updateAppWidget(appWidgetIds, widgetView);
                    // Removed only after updateAppWidget returns, so a thrown update leaves the
                    // flag set and the next run tries a full update again.
                    editor.remove("forceUpdateWidget");
                } else {
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, widgetView);
                }
            } catch (Exception ignored) {} finally {
                // Applied in finally, so the saved distance is stored whether or not the widget
                // call threw.
                editor.apply();
            }
        }
    }
}
