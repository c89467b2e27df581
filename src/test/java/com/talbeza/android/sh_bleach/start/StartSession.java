/*
 * A JUnit test, run under the custom native-stub runner, that works as an interactive session. It
 * starts the app through a Launcher and then reads one command per line from standard input,
 * passing each to the matching Launcher method. A command that runs ends with break, which leads
 * to the shared idle-and-print step. A command with a bad argument, or one that finds nothing to
 * act on, prints a message and uses continue, so the screen is not printed again. The session ends
 * on quit or at the end of input.
 */
package com.talbeza.android.sh_bleach.start;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import stubserver.StoreServer;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start's session (run by {@link AppStart}, not by the test suite): starts the app from its launcher,
 * prints the screen, saves target/start.png, then reads commands from standard input:
 * tap TEXT | hold TEXT | type TEXT | open URI | push HOSTFILE [FOLDER] | scroll [up] | flick left|right|up|down |
 * pinch out|in | menu | back | wait SECONDS | show | shot FILE | quit (README's "The start").
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartSession {
    /**
     * Printed once before the first command is read, and again for an unknown command, a missing
     * argument or a malformed argument.
     */
    static final String USAGE = "commands: tap TEXT | hold TEXT | type TEXT | open URI | push HOSTFILE [FOLDER]"
            + " | scroll [up] | flick left|right|up|down | pinch out|in | menu | back | wait SECONDS | show | shot FILE | quit";
    @Test
    public void run() throws Exception {
        Launcher launcher = new Launcher();
        System.out.println("stub server: " + StoreServer.baseUrl());
        launcher.start();
        launcher.printScreen(System.out);
        launcher.screenshot(new File("target/start.png"));
        System.out.println("screenshot: target/start.png");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println(USAGE);
        // readLine returns null at the end of input, so piped input that runs out ends the session
        // just as quit does.
        for (String line; (line = in.readLine()) != null; ) {
            // The limit of 2 keeps any spaces inside the argument: "tap Sign in" gives the command
            // "tap" and the argument "Sign in". A blank line gives the command "", which reaches
            // default and prints the usage.
            String[] words = line.trim().split(" ", 2);
            String argument = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "tap":
                case "hold":
                    if (argument.isEmpty()) {
                        System.out.println(USAGE);
                        continue;
                    }
                    // The null case calls find to tell the two failures apart: the text is not
                    // shown at all, or it is present but covered by a window that takes the touch.
                    View view = launcher.reachable(argument);
                    if (view == null) {
                        System.out.println(launcher.find(argument) == null ? "no visible \"" + argument + "\""
                                : "\"" + argument + "\" lies under a window that takes the touch (a dialog)");
                        continue;
                    }
                    if (words[0].equals("tap")) {
                        launcher.tap(view);
                    } else {
                        launcher.hold(view);
                    }
                    // a list performs its click a moment after the finger lifts
                    ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
                    break;
                case "scroll":
                    if (!launcher.scroll(argument.equals("up"))) {
                        System.out.println("nothing to scroll");
                        continue;
                    }
                    break;
                case "flick":
                    if (!List.of("left", "right", "up", "down").contains(argument)) {
                        System.out.println(USAGE);
                        continue;
                    }
                    launcher.flick(argument);
                    break;
                case "pinch":
                    if (!List.of("out", "in").contains(argument)) {
                        System.out.println(USAGE);
                        continue;
                    }
                    launcher.pinch(argument.equals("out"));
                    break;
                case "menu":
                    launcher.menu();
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
                case "open":
                    launcher.open(argument);
                    break;
                case "push":
                    // The host path comes first and the target folder is optional; push receives
                    // null when no folder follows.
                    String[] files = argument.split(" ", 2);
                    if (!new File(files[0]).isFile()) {
                        System.out.println("no host file \"" + files[0] + "\"");
                        continue;
                    }
                    System.out.println("pushed: " + launcher.push(new File(files[0]), files.length > 1 ? files[1] : null));
                    break;
                case "wait":
                    // Accepts "2", "2.", "2.5" and ".5", but rejects signs, exponents and an empty
                    // argument, so parseDouble below cannot fail.
                    if (!argument.matches("\\d+(\\.\\d*)?|\\.\\d+")) {
                        System.out.println(USAGE);
                        continue;
                    }
                    // Seconds are turned into whole tenths: "2.34" gives 23.4, which rounds to 23,
                    // and ".05" gives 0.5, which rounds to 1.
                    launcher.passTenths(Math.round(Double.parseDouble(argument) * 10));
                    break;
                case "shot":
                    try {
                        launcher.screenshot(new File(argument));
                    } catch (FileNotFoundException e) {
                        // A failed write with no file name counts as a malformed command; any
                        // other failure reports the exception's message.
                        System.out.println(argument.isEmpty() ? USAGE : "can't write " + e.getMessage());
                        continue;
                    }
                    break;
                case "show":
                    // Does nothing itself, so it only reaches the shared idle and reprint below.
                    break;
                case "quit":
                    // Returns straight away, without printing the screen a final time.
                    return;
                default:
                    System.out.println(USAGE);
                    continue;
            }
            // Reached only by commands that ended with break; the idle lets pending main-thread
            // work settle, so the printed screen shows what the command did.
            launcher.idle();
            launcher.printScreen(System.out);
        }
    }
}
