package com.zendavel.qmediatv;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs {@link LauncherSession} under Robolectric, which plays the host's part for the
 * app and reads commands from stdin. Run: mvn -q test-compile exec:java
 */
public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) {
        // the switches surefire passes; -D on the mvn command line wins
        setDefault("robolectric.usePreinstrumentedJars", "false");
        setDefault("robolectric.logging.enabled", "false");
        setDefault("robolectric.bindRealServices", "true");
        Result result = new JUnitCore().run(LauncherSession.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }
}
