// Stand-in for the Adjust SDK's Adjust (not served by any registry here): records every tracked event (static list
// read by tests with getTrackedEvents(), emptied by clearTrackedEvents()); it sends nothing anywhere, so onCreate,
// onResume and onPause have nothing to do. Events are recorded whether or not onCreate was called.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {

    private static final List<AdjustEvent> EVENTS = new ArrayList<>();

    private Adjust() {}

    public static void onCreate(AdjustConfig adjustConfig) {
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

    /** Test hook: every tracked event so far, oldest first. */
    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<>(EVENTS);
    }

    /** Test hook: forget the tracked events. */
    public static synchronized void clearTrackedEvents() {
        EVENTS.clear();
    }
}
