/*
 * Helpers that put a chosen event into the CapacitorStorage preferences the app reads, and that
 * build the dates, texts and images tests compare against. Times are in Unix seconds throughout:
 * now, noon and select work in seconds, and date multiplies by 1000 to get milliseconds for
 * formatting.
 */
package com.tortelix.dayscounter.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Stores a selected event in CapacitorStorage as the web front end does. */
final class TestEvents {
    /**
     * Seconds in a day, for the seconds-based times here: now() + 3 * DAY is three days ahead,
     * with no allowance for daylight-saving shifts.
     */
    static final long DAY = 86400;

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Noon of the day that is the given number of days from today, away from midnight edges. */
    static long noon(int days) {
        // Uses the default time zone, so the result is local noon; a one-hour clock shift still
        // leaves it on the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /** Also sets Android's wall clock, which starts in 1970 under Robolectric, to the real time. */
    static void select(long unixSeconds, String format) {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Every value is stored as a string, the Unix time too: 86400 is written as "86400".
        prefs().edit()
            .putString("widgetSelectedEventDateUnix", "" + unixSeconds)
            .putString("widgetSelectedEventTitle", "Wedding")
            .putString("widgetSelectedEventIcon", "heart")
            .putString("widgetRenderFormat", format)
            .commit();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String date(long unixSeconds) {
        // Day without a leading zero, full month name and four-digit year, in the default locale
        // and time zone.
        return new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(new Date(unixSeconds * 1000));
    }

    /** A small red PNG, Base64-encoded as the front end stores images. */
    static String image() {
        // At 4 by 4 pixels the Base64 text stays short; PNG is lossless, so compress ignores the
        // quality of 100.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // DEFAULT wraps lines longer than 76 characters and ends the text with a newline.
        return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
    }
}
