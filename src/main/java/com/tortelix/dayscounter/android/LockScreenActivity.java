/*
 * Shows the saved event on top of the lock screen: the icon, the optional event image and
 * background, the title, the distance as text or as a seconds timer, and the date. Everything is
 * read from the same CapacitorStorage string preferences the notification uses. onCreate sets the
 * window flags, inflates the layout, then calls renderLockScreen once to fill the views. The day
 * maths and plural choice match the notification's, but the text colour follows a dark-mode flag.
 */
package com.tortelix.dayscounter.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;

public class LockScreenActivity extends AppCompatActivity {

    /**
     * Must run after setContentView, since every view here is found by id in the inflated layout.
     */
    private void renderLockScreen() {
        SharedPreferences prefs = getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);
        String lockscreenBigImageBase64V1 = prefs.getString("lockscreenBigImageBase64V1", "");
        String selectedEventDateUnix = prefs.getString("widgetSelectedEventDateUnix", "");
        String selectedEventTitle = prefs.getString("widgetSelectedEventTitle", "");
        String selectedEventIcon = prefs.getString("widgetSelectedEventIcon", "");
        String renderIcon = prefs.getString("widgetRenderIcon", "true");
        String renderDarkMode = prefs.getString("widgetDarkMode", "false");
        String renderFormat = prefs.getString("widgetRenderFormat", "1");
        String widgetRenderImage = prefs.getString("widgetRenderImage", "true");
        String widgetImageBase64 = prefs.getString("widgetImageBase64", "");

        // The background comes from its own image key and is applied whether or not an event is
        // set.
        if (!lockscreenBigImageBase64V1.isEmpty()) {
            byte[] decodedString = Base64.decode(lockscreenBigImageBase64V1, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(decodedByte);
            LinearLayout lockScreenLayout = findViewById(R.id.lock_screen_layout);
            lockScreenLayout.setBackgroundDrawable(bitmapDrawable);
        }

        ImageView lockScreenBackgroundEventImage = findViewById(R.id.lock_screen_event_image);
        ImageView lockScreenEventIcon = findViewById(R.id.lock_screen_event_icon);
        TextView lockScreenEventTitle = findViewById(R.id.lock_screen_event_title);
        TextView lockScreenEventDaysDiff = findViewById(R.id.lock_screen_event_days_diff);
        View lockScreenEventTimerBlock = findViewById(R.id.lock_screen_event_timer);
        TextView lockScreenEventDate = findViewById(R.id.lock_screen_event_date);

        // An empty date takes the no-event branch at the end. A date that fails to parse, or
        // parses to 0, leaves the views as they were inflated.
        if(!selectedEventDateUnix.isEmpty()) {
            int selectedEventDateUnix_int = 0;
            try {
                selectedEventDateUnix_int = Integer.parseInt(selectedEventDateUnix);
            } catch (NumberFormatException ignored) {
            }

            if (selectedEventDateUnix_int != 0) {
                lockScreenEventTitle.setText(selectedEventTitle);

                int event_render_color;

                // "true" gives black text and icon; any other value gives white.
                if (renderDarkMode.equals("true")) {
                    event_render_color = getResources().getColor(android.R.color.black);
                } else {
                    event_render_color = getResources().getColor(android.R.color.white);
                }

                if(renderIcon.equals("true")) {
                    // The drawable is found by the name "ic__" plus the saved icon name.
                    // getIdentifier returns 0 when no such drawable exists.
                    int icon_identifier = getResources().getIdentifier("ic__" + selectedEventIcon, "drawable", getPackageName());
                    lockScreenEventIcon.setVisibility(View.VISIBLE);
                    lockScreenEventIcon.setImageResource(icon_identifier);
                    lockScreenEventIcon.setColorFilter(event_render_color);
                }else{
                    lockScreenEventIcon.setVisibility(View.GONE);
                }

                lockScreenEventTitle.setTextColor(event_render_color);
                lockScreenEventDaysDiff.setTextColor(event_render_color);
                lockScreenEventDate.setTextColor(event_render_color);

                String package_name = getPackageName();

                // The 60 timer text views have ids ending in 0 to 59, so each is looked up by
                // name. findViewById returns null for an id it cannot find, and the call that then
                // throws skips only that step.
                for (int step=0; step < 60; step++) {
                    try {
                        int lock_screen_event_timer_id = getResources().getIdentifier("lock_screen_event_timer_text" + step, "id", package_name);
                        TextView lock_screen_current_timer_text = findViewById(lock_screen_event_timer_id);
                        lock_screen_current_timer_text.setTextColor(event_render_color);
                    } catch (Exception ignored) {
                    }
                }

                long current_time;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    current_time = Instant.now().toEpochMilli();
                } else {
                    current_time = System.currentTimeMillis();
                }
                // Whole seconds, the same unit as the stored event time.
                current_time = (long) Math.floor(current_time / 1000.0d);

                // An event at exactly the current second counts as upcoming.
                boolean is_past = selectedEventDateUnix_int < current_time;
                long time_diff = Math.abs(current_time - selectedEventDateUnix_int);
                double days_between_dates = ((double) time_diff / 86400);
                int days_between_dates_int = (int) Math.floor(days_between_dates);
                // Seconds left after whole days, then after whole hours. Example: 93784 s gives 1
                // day, 2 h and 3 min, with 4 s left over.
                int ost_hour = (int) (time_diff - days_between_dates_int * 86400L);
                double days_between_dates_hours = ((double) ost_hour / 3600);
                int hours_between_dates_int = (int) Math.floor(days_between_dates_hours);
                ost_hour = ost_hour - hours_between_dates_int * 3600;
                days_between_dates_hours = ((double) ost_hour / 60);
                int min_between_dates_int = (int) Math.floor(days_between_dates_hours);
                // The image is shown only when it is enabled and data exists.
                if(widgetRenderImage.equals("true") && !widgetImageBase64.isEmpty()){
                    lockScreenBackgroundEventImage.setVisibility(View.VISIBLE);
                    byte[] decodedString = Base64.decode(widgetImageBase64, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(decodedByte);
                    lockScreenBackgroundEventImage.setBackgroundDrawable(bitmapDrawable);
                }else{
                    lockScreenBackgroundEventImage.setVisibility(View.GONE);
                }

                // isToday compares calendar days in the device time zone. Shifting the event by
                // one day forward or back tests whether it was yesterday or is tomorrow.
                boolean selectedEventIsToday = DateUtils.isToday(selectedEventDateUnix_int * 1000L);
                boolean selectedEventIsYesterday = DateUtils.isToday(selectedEventDateUnix_int * 1000L + DateUtils.DAY_IN_MILLIS);
                boolean selectedEventIsTomorrow = DateUtils.isToday(selectedEventDateUnix_int * 1000L - DateUtils.DAY_IN_MILLIS);

                Locale currentLocale = Locale.getDefault();
                String currentLanguage = currentLocale.getLanguage();
                // Russian, Belarusian and Ukrainian use the three-way plural rule below; every
                // other language uses one "days" form.
                boolean simplePluralDay = !currentLanguage.equals("ru") && !currentLanguage.equals("be") && !currentLanguage.equals("uk");

                int daysTranslate_forDiffDays;

                // Calendar words win over a count. An event 20 hours ahead that falls on the next
                // calendar day shows the tomorrow string.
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
                        // Examples: 1, 21 and 101 take the single-day string, but 11 does not. 2,
                        // 3, 4 and 22 take the "few" string, but 12 to 14 do not. Every other
                        // count takes the general days string.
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
                String daysTranslate_forDiffDays_string = getResources().getString(daysTranslate_forDiffDays);
                if(!selectedEventIsToday && !selectedEventIsYesterday && !selectedEventIsTomorrow){
                    // The count is prefixed only when no calendar word is used, for example "12 "
                    // plus the days-since text.
                    daysTranslate_forDiffDays_string = days_between_dates_int + " " + daysTranslate_forDiffDays_string;
                }
                // Format "4" swaps the text line for the timer block of 60 children.
                if(renderFormat.equals("4")) {
                    lockScreenEventDaysDiff.setVisibility(View.GONE);
                    lockScreenEventTimerBlock.setVisibility(View.VISIBLE);

                    String hour_string = getResources().getString(R.string.hours);
                    String min_string = getResources().getString(R.string.minutes);
                    String sec_string = getResources().getString(R.string.seconds);
                    // Days, hours and minutes are fixed; only the seconds differ between children.
                    String string_for_set = daysTranslate_forDiffDays_string + ", " + hours_between_dates_int + " " + hour_string + ", " + min_between_dates_int + " " + min_string + ", ";


                    for (int step=0; step < 60; step++) {
                        try {
                            int lock_screen_event_timer_id = getResources().getIdentifier("lock_screen_event_timer_text" + step, "id", package_name);
                            TextView lock_screen_current_timer_text = findViewById(lock_screen_event_timer_id);
                            // Past events count up, so child 7 reads 7 s; upcoming events count
                            // down, so child 7 reads 52 s.
                            lock_screen_current_timer_text.setText(string_for_set + (is_past ? step : (59 - step) ) + " " + sec_string);
                        } catch (Exception ignored) {
                        }
                    }
                }else{
                    lockScreenEventDaysDiff.setVisibility(View.VISIBLE);
                    lockScreenEventTimerBlock.setVisibility(View.GONE);
                    // Format "3" adds hours and minutes, and "2" adds hours. Any other value shows
                    // only the day text.
                    if(renderFormat.equals("3")){
                        String hour_string = getResources().getString(R.string.hours);
                        String min_string = getResources().getString(R.string.minutes);
                        daysTranslate_forDiffDays_string = daysTranslate_forDiffDays_string + ", " + hours_between_dates_int + " " + hour_string + ", " + min_between_dates_int + " " + min_string;
                    }else if(renderFormat.equals("2")){
                        String hour_string = getResources().getString(R.string.hours);
                        daysTranslate_forDiffDays_string = daysTranslate_forDiffDays_string + ", " + hours_between_dates_int + " " + hour_string;
                    }
                    lockScreenEventDaysDiff.setText(daysTranslate_forDiffDays_string);
                }

                // The event's date as the day, the full month name and the year in the device
                // locale.
                String widgetEventDate = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(new Date(selectedEventDateUnix_int * 1000L));
                lockScreenEventDate.setText(widgetEventDate);
            }
        }else{
            // No event is saved: show the no-event texts and hide the icon, the event image and
            // the timer.
            lockScreenEventIcon.setVisibility(View.GONE);
            lockScreenEventTitle.setText(getResources().getString(R.string.no_event_title));
            lockScreenEventDaysDiff.setText(getResources().getString(R.string.no_event_text));
            lockScreenEventDate.setText("");
            lockScreenBackgroundEventImage.setVisibility(View.GONE);
            lockScreenEventDaysDiff.setVisibility(View.VISIBLE);
            lockScreenEventTimerBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flags are added before the window content is set up, so the activity shows
        // over the lock screen, turns the screen on and keeps it on while visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        |WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                        |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_screen);

        // Called after setContentView so the views it looks up exist.
        renderLockScreen();
    }
}
