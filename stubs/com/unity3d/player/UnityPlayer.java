// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not served by any registry here):
// UnitySendMessage plays what the Unity side would receive. Each message is printed to System.out and kept
// in a static list that tests read with getMessages() and empty with clearMessages().
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** One message sent to a Unity GameObject. */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String message;

        Message(String gameObject, String method, String message) {
            this.gameObject = gameObject;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + message + ")";
        }
    }

    private static final List<Message> MESSAGES = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Message m = new Message(gameObject, method, message);
        synchronized (MESSAGES) {
            MESSAGES.add(m);
        }
        System.out.println("[UnitySendMessage] " + m);
    }

    /** Test hook: every message sent so far, oldest first. */
    public static List<Message> getMessages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    /** Test hook: forget the messages sent so far. */
    public static void clearMessages() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
        }
    }
}
