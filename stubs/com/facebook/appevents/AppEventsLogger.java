// Stand-in for the Facebook Android SDK's AppEventsLogger (not served by any registry here): records each logged
// event in a static list that tests read with getLoggedEvents() (emptied by clearLoggedEvents()), and does nothing else.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    /** One logged event: name, value to sum (null when none) and parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Double valueToSum;
        public final Bundle params;

        LoggedEvent(String name, Double valueToSum, Bundle params) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.params = params == null ? new Bundle() : new Bundle(params);
        }

        @Override
        public String toString() {
            return name + (valueToSum == null ? "" : " " + valueToSum) + " " + params;
        }
    }

    private static final List<LoggedEvent> EVENTS = new ArrayList<>();

    private AppEventsLogger() {}

    /** The context may be null (the project's reporter builds its logger before the activity is known). */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(new LoggedEvent(eventName, null, parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(new LoggedEvent(eventName, valueToSum, parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle params = new Bundle();
        params.putString("fb_currency", currency.getCurrencyCode());
        record(new LoggedEvent("fb_mobile_purchase", purchaseAmount.doubleValue(), params));
    }

    private static void record(LoggedEvent event) {
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }

    /** Test hook: every event logged so far, oldest first. */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** Test hook: forget the logged events. */
    public static void clearLoggedEvents() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }
}
