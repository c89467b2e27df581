package com.talbeza.android.sh_bleach.start;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The start's session (run by {@link AppStart}, not by the test suite): starts the app from its launcher,
 * prints the screen, saves target/start.png, then reads commands from standard input:
 * tap TEXT | type TEXT | back | wait SECONDS | show | shot FILE | quit.
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartSession {
    @Test
    public void run() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start();
        launcher.printScreen(System.out);
        launcher.screenshot(new File("target/start.png"));
        System.out.println("screenshot: target/start.png");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("commands: tap TEXT | type TEXT | back | wait SECONDS | show | shot FILE | quit");
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 2);
            String argument = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "tap":
                    View view = launcher.find(argument);
                    if (view == null) {
                        System.out.println("no visible \"" + argument + "\"");
                        continue;
                    }
                    launcher.tap(view);
                    break;
                case "type":
                    if (!launcher.type(argument)) {
                        System.out.println("no text field");
                        continue;
                    }
                    break;
                case "back":
                    launcher.back();
                    break;
                case "wait":
                    launcher.pass(Long.parseLong(argument));
                    break;
                case "shot":
                    launcher.screenshot(new File(argument));
                    break;
                case "show":
                    break;
                case "quit":
                    return;
                default:
                    System.out.println("commands: tap TEXT | type TEXT | back | wait SECONDS | show | shot FILE | quit");
                    continue;
            }
            launcher.idle();
            launcher.printScreen(System.out);
        }
    }
}
