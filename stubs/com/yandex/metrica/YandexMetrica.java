/*
 * The two public fields exist only here, for tests to read; activate ignores its context.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

/** Stand-in for the AppMetrica analytics SDK: it records that it was started and sends nothing. */
public final class YandexMetrica {
    /** The configuration that activate was given, null before it runs. */
    public static YandexMetricaConfig activatedConfig;
    /** The application whose activities are tracked, null before tracking is enabled. */
    public static Application trackedApplication;

    private YandexMetrica() {}

    public static void activate(Context context, YandexMetricaConfig config) {
        activatedConfig = config;
    }

    public static void enableActivityAutoTracking(Application application) {
        trackedApplication = application;
    }
}
