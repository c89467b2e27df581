package com.talbeza.android.sh_bleach.common;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;

/**
 * Owns one background handler thread and the executors posted to it; the handler is created only
 * on demand and is null until ensureHandler runs or after shutdownHandlers.
 */
public class MGPurchaseContentsManager$ListBySequelIdSubHandlerController {
    Handler handler = null;
    final ArrayList<MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor> executors = new ArrayList<>();

    MGPurchaseContentsManager$ListBySequelIdSubHandlerController(byte b) {
        this();
    }

    private MGPurchaseContentsManager$ListBySequelIdSubHandlerController() {
    }

    // Cancels every registered executor that is still pending on the handler.
    static void cancelAll(MGPurchaseContentsManager$ListBySequelIdSubHandlerController controller) {
        if (controller.handler != null) {
            for (MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor executor : controller.executors) {
                // The callback is removed before cancel so a queued run cannot start afterwards.
                // The executors list is not cleared here; entries leave it only through
                // removeExecutor.
                controller.handler.removeCallbacks(executor);
                executor.cancel(true);
                MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor.cancelIfNotStarted(executor);
            }
        }
    }

    static void removeExecutor(MGPurchaseContentsManager$ListBySequelIdSubHandlerController controller,
            MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor executor) {
        controller.executors.remove(executor);
    }

    // Stops the handler thread and drops the handler.
    static void shutdownHandlers(MGPurchaseContentsManager$ListBySequelIdSubHandlerController controller) {
        if (controller.handler != null) {
            // Quitting the looper ends the thread, and the null handler lets ensureHandler start a
            // new one.
            controller.handler.getLooper().quit();
            controller.handler = null;
        }
    }

    public static void ensureHandler(MGPurchaseContentsManager$ListBySequelIdSubHandlerController controller) {
        if (controller.handler == null) {
            // Priority 10 is an android.os.Process level, the background level; setPriority(1)
            // also sets the Java priority to Thread.MIN_PRIORITY.
            HandlerThread thread = new HandlerThread("ListBySequelIdSubHandlerThread", 10);
            thread.setPriority(1);
            thread.start();
            controller.handler = new Handler(thread.getLooper());
        }
    }

    public static boolean hasExecutors(MGPurchaseContentsManager$ListBySequelIdSubHandlerController controller) {
        return !controller.executors.isEmpty();
    }
}
