package com.talbeza.android.sh_bleach.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (README's start command): runs {@link StartSession} in Robolectric, which starts the stub store
 * server on a free port of 127.0.0.1, points the app at it and starts the app from its launcher.
 */
public final class AppStart {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
