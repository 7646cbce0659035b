// Stand-in for the Adjust SDK's Adjust (not served by any registry here): records the config given to onCreate and
// every tracked event (static list read by tests with getTrackedEvents(), emptied by clearTrackedEvents());
// it sends nothing anywhere. Events are recorded whether or not onCreate was called.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {

    private static final List<AdjustEvent> EVENTS = new ArrayList<>();
    private static AdjustConfig config;

    private Adjust() {}

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (event != null) {
            EVENTS.add(event);
        }
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /** Test hook: the config given to onCreate (null before it). */
    public static synchronized AdjustConfig getConfig() {
        return config;
    }

    /** Test hook: every tracked event so far, oldest first. */
    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<>(EVENTS);
    }

    /** Test hook: forget the tracked events. */
    public static synchronized void clearTrackedEvents() {
        EVENTS.clear();
    }
}
