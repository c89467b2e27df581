package com.talbeza.android.sh_bleach.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.StoreServer;

import java.io.File;

/**
 * The start (README's start command): starts the stub store server on a free port of 127.0.0.1, points the app
 * at it, and runs {@link StartSession} in Robolectric.
 */
public final class AppStart {
    public static void main(String[] args) throws Exception {
        StoreServer.start(0, new File("stubs/server-data"));
        System.setProperty(StoreServer.URL_PROPERTY, StoreServer.baseUrl());
        Result result = JUnitCore.runClasses(StartSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        StoreServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
