package com.zenlanor.tsyl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenlanor.tsyl.SDKProxy.Core.UnityBridge.UnityBridgeManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The example: plays Unity's part. Sends each call of a text file (one "FuncName {json}" per line,
 * "Device.FuncName" for OnCallDevice; -Dcalls=path, default example/calls.txt) to the running game and prints
 * every message Unity receives. Activities the SDK starts are opened, as Android would; nothing is pressed.
 * Run: mvn -B test -Dtest=UnityExample [-Dcalls=path]
 */
public class UnityExample extends GameTestBase {

    @Test
    public void play() throws Exception {
        String path = System.getProperty("calls", "example/calls.txt");
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String func = space < 0 ? line : line.substring(0, space);
            String json = space < 0 ? "{}" : line.substring(space + 1).trim();
            System.out.println("[Unity] " + func + " " + json);
            if (func.startsWith("Device.")) {
                UnityBridgeManager.getInstance().OnCallDevice(func.substring("Device.".length()), json);
            } else {
                UnityBridgeManager.getInstance().OnCallSDK(func, json);
            }
            settle();
        }
    }

    /** Lets the SDK's requests come back for a moment, opening what it starts. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                System.out.println("[Android] starts " + started.getComponent().getShortClassName());
                Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                Robolectric.buildActivity(cls, started).setup();
            }
            Thread.sleep(20);
        }
    }
}
