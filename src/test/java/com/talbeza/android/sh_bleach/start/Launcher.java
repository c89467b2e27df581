package com.talbeza.android.sh_bleach.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.android.vending.billing.IInAppBillingService;
import com.talbeza.android.sh_bleach.R;

import nativestubs.ShadowDeviceContext;
import nativestubs.ShadowLoadingWebView;
import nativestubs.ShadowReadyTextToSpeech;
import stubserver.StoreServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Runs the app the way Android does, inside a Robolectric test: the manifest's launcher activity from its
 * launcher intent (the application object is already created by then), then each activity that one starts in
 * turn. It reads the visible screen (dialogs included) and draws it into a PNG.
 */
public final class Launcher {
    final Application app;
    Activity current;
    /**
     * The activities started, oldest first: a new one stops the one it covers, and one that finishes gives the
     * screen back to the one before it, restarted, as on a device.
     */
    final List<ActivityController<? extends Activity>> shown = new ArrayList<>();
    /** The intents the app handed to another app's screen (which the host lacks), oldest first. */
    final List<Intent> handedOut = new ArrayList<>();

    /**
     * Starts the stub store server (once) and points the app at it before any app class loads. Gives the host
     * device its telephony's device id, as a device has one from the factory, and its shared storage, then has
     * the application created (the test runs with a lazily created application).
     */
    public Launcher() throws IOException {
        if (StoreServer.baseUrl() == null) {
            StoreServer.start(0, new File("stubs/server-data"));
            System.setProperty(StoreServer.URL_PROPERTY, StoreServer.baseUrl());
        }
        installNewDataDirectory();
        ShadowDeviceContext.setDeviceId(String.format("%015d", new SecureRandom().nextLong() & Long.MAX_VALUE).substring(0, 15));
        installPlayBilling();
        mountSharedStorage();
        insertSdCard();
        app = RuntimeEnvironment.getApplication();
        installApkLibraries(app.getPackageName());
    }

    /**
     * A new install's data directory: an empty folder of its own under target/devices for each start and each
     * test class (Robolectric leaves Environment.getDataDirectory() at the host's own /data), set before any app
     * class reads it.
     */
    private static void installNewDataDirectory() throws IOException {
        File devices = new File("target/devices");
        devices.mkdirs();
        File data = Files.createTempDirectory(devices.toPath(), "data-").toFile().getAbsoluteFile();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        // The app also names its folder by the device's own path, /data/data/<package>: on this host that
        // path is a link to the new folder.
        File own = new File(data, "data/" + R.class.getPackageName());
        own.mkdirs();
        Path device = Path.of("/data/data", R.class.getPackageName());
        Files.createDirectories(device.getParent());
        if (Files.isDirectory(device, LinkOption.NOFOLLOW_LINKS)) {
            try (Stream<Path> old = Files.walk(device)) {
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        Files.deleteIfExists(device);
        Files.createSymbolicLink(device, own.toPath());
    }

    /**
     * The host device's shared storage, mounted, with the app's external files directory on it as on a device
     * (Robolectric keeps that directory under a root of its own, apart from the storage directory), and the
     * free space of the host's own disk on every path (Robolectric's file systems report none).
     */
    private static void mountSharedStorage() {
        File storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", blocks(storage.getTotalSpace()), blocks(storage.getFreeSpace()), blocks(storage.getUsableSpace()));
    }

    /**
     * The APK's library folder as its install lays it out under the data directory: the APK ships its Mincho font
     * there as lib/libOTFRyumin.so, which can't be had, so a placeholder of the font's size stands in (nothing here
     * draws with it).
     */
    private static void installApkLibraries(String packageName) throws IOException {
        File font = new File(Environment.getDataDirectory(), "data/" + packageName + "/lib/libOTFRyumin.so");
        font.getParentFile().mkdirs();
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(font, "rw")) {
            file.setLength(9446104);
        }
    }

    /**
     * The device's SD card: a second volume, removable and mounted, an empty folder of its own under
     * target/devices; the app finds it through getExternalFilesDirs, as on a device.
     */
    private static void insertSdCard() throws IOException {
        File card = Files.createTempDirectory(new File("target/devices").toPath(), "sdcard-").toFile();
        ShadowDeviceContext.mountVolume(card.getAbsoluteFile());
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    /**
     * The host device's Play Store, installed at a current version, and its billing service: the unpaid
     * stand-in (stubs/main), bound when the app asks for it, as Play's own service is on a device.
     */
    private static void installPlayBilling() {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.setLongVersionCode(84_000_000);
        Context device = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        shadowOf(device.getPackageManager()).installPackage(playStore);
        try {
            Method register = ShadowInstrumentation.class.getDeclaredMethod("setComponentNameAndServiceForBindServiceForIntent",
                    Intent.class, ComponentName.class, IBinder.class);
            register.setAccessible(true);
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            register.invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation()), bind,
                    new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                    new IInAppBillingService.Unpaid());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the launcher activity from its launcher intent, follows the activities it hands on to, and lets
     * the start-up's first seconds pass (the splash, the top page).
     */
    public Activity start() throws ClassNotFoundException, InterruptedException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        follow(launch);
        pass(5);
        return current;
    }

    /** Starts the app and agrees to the EULA it shows on a first start, as a person does; returns the home screen. */
    public Activity startAgreed() throws ClassNotFoundException, InterruptedException {
        Activity home = start();
        tap(find(home.getString(R.string.eula_accept_button_text)));
        pass(1);
        return home;
    }

    /** Starts the app, agrees to the EULA and taps the home screen's store tab; returns the home screen. */
    public Activity openStore() throws ClassNotFoundException, InterruptedException {
        Activity home = startAgreed();
        tap(home.findViewById(R.id.main_product));
        return home;
    }

    /** The visible view with that text once it shows (up to 20 seconds), or null. */
    public View await(String text) throws ClassNotFoundException, InterruptedException {
        View view = find(text);
        for (int second = 0; second < 20 && (view == null || !view.isShown()); second++) {
            pass(1);
            view = find(text);
        }
        return view;
    }

    /** Taps the view with that text once it shows and its window has laid it out. */
    public void tap(String text) throws ClassNotFoundException, InterruptedException {
        if (await(text) == null) {
            throw new AssertionError("no visible \"" + text + "\"");
        }
        pass(1);
        tap(await(text));
    }

    /**
     * Lets the given seconds pass, in tenths: on the main looper's clock and in real time, so that the app's
     * own threads (network requests) finish and hand their results to the main looper as on a device.
     */
    public void pass(long seconds) throws ClassNotFoundException, InterruptedException {
        passTenths(seconds * 10);
    }

    /** Lets the given tenths of a second pass, as {@link #pass} does. */
    void passTenths(long tenths) throws ClassNotFoundException, InterruptedException {
        for (long tenth = 0; tenth < tenths; tenth++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            draw();
            idle();
        }
    }

    /** The display's frame, the size of the screen, that the windows are drawn into. */
    private Bitmap frame;

    /**
     * What a device's display does each frame: draws each window on screen that changed since it was drawn last
     * (Robolectric's windows have no surface to draw to), so that what goes on as it is drawn (a scroll, a page
     * switch) goes on.
     */
    void draw() {
        View root = current.getWindow().getDecorView();
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        }
        for (View window : windows()) {
            if (window.isDirty()) {
                window.draw(new Canvas(frame));
            }
        }
    }

    /**
     * Creates the activity that an intent names, then each one started after it, until none is started. An
     * intent with FLAG_ACTIVITY_CLEAR_TOP for a screen already in the stack closes the screens above it; with
     * FLAG_ACTIVITY_SINGLE_TOP too that screen takes the intent (onNewIntent) and comes back, else it starts
     * anew, as on a device.
     */
    Activity follow(Intent intent) throws ClassNotFoundException {
        while (intent != null) {
            ComponentName to = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
            if (to == null) { // another app's screen (a browser for a VIEW link), which the host lacks
                handedOut.add(intent);
                return current;
            }
            Class<? extends Activity> type = Class.forName(to.getClassName()).asSubclass(Activity.class);
            int kept = -1;
            for (int i = 0; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < shown.size(); i++) {
                kept = shown.get(i).get().getClass() == type && !shown.get(i).get().isFinishing() ? i : kept;
            }
            if (kept >= 0) {
                while (shown.size() > kept + 1) {
                    close(shown.remove(shown.size() - 1));
                }
                ActivityController<? extends Activity> screen = shown.get(kept);
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    if ((Boolean) ReflectionHelpers.getField(screen.get(), "mStopped")) {
                        screen.restart();
                    }
                    screen.newIntent(intent).resume().visible();
                } else {
                    close(shown.remove(kept));
                    shown.add(Robolectric.buildActivity(type, intent).setup());
                }
            } else {
                if (current != null && !current.isFinishing()) {
                    shown.get(shown.size() - 1).pause().stop();
                    current.getWindow().getDecorView().setVisibility(View.INVISIBLE); // a stopped screen's window hides
                }
                shown.add(Robolectric.buildActivity(type, intent).setup());
            }
            current = shown.get(shown.size() - 1).get();
            idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        return current;
    }

    /** Closes a screen, from whatever state it is in: paused and stopped if it still runs, then destroyed. */
    private static void close(ActivityController<? extends Activity> screen) {
        if (!(Boolean) ReflectionHelpers.getField(screen.get(), "mStopped")) {
            if ((Boolean) ReflectionHelpers.getField(screen.get(), "mResumed")) {
                screen.pause();
            }
            screen.stop();
        }
        screen.destroy();
    }

    /**
     * Opens a link from another app (a web page in a browser, say): a VIEW intent for the URI, BROWSABLE, in a
     * new task, to the screen the device finds for it by the manifests' intent filters (the app's translator
     * screen for its com-access-* schemes); the screens it hands on to follow. Returns the screen shown then.
     */
    public Activity open(String uri) throws ClassNotFoundException {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        view.addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        follow(view);
        return current;
    }

    /**
     * Copies a file of the host into the device's shared storage, into the given folder there (made if
     * missing; null or "" for the storage's top), as a person copies files onto a device. Returns the copy.
     */
    public File push(File file, String folder) throws IOException {
        File storage = Environment.getExternalStorageDirectory();
        File into = folder == null || folder.isEmpty() ? storage : new File(storage, folder);
        into.mkdirs();
        File copy = new File(into, file.getName());
        Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }

    /** Runs what is due on the main looper, and follows an activity started meanwhile. */
    public void idle() throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        if (current.isFinishing() && shown.size() > 1) {
            Activity done = shown.remove(shown.size() - 1).pause().stop().destroy().get();
            while (shown.size() > 1 && shown.get(shown.size() - 1).get().isFinishing()) {
                shown.remove(shown.size() - 1);
            }
            current = shown.get(shown.size() - 1).get();
            if (!current.isFinishing()) {
                shown.get(shown.size() - 1).restart();
                handBackResult(done, current);
                shown.get(shown.size() - 1).resume().visible();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            follow(next);
        }
    }

    /**
     * Hands a finished screen's result to the screen below, as a device does, where that one (or one of its tab
     * screens) started it for a result.
     */
    private static void handBackResult(Activity done, Activity below) {
        Map<Intent.FilterComparison, ?> requests = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "intentRequestCodeMap");
        Object request = requests.get(new Intent.FilterComparison(done.getIntent()));
        if (request != null && (int) ReflectionHelpers.getField(request, "requestCode") >= 0) {
            shadowOf(below).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
    }

    /** The activity on screen now. */
    public Activity current() {
        return current;
    }

    /** The dialogs shown now, newest last. */
    public static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** How many requests for that path the stub store has had. */
    public static int count(String path) {
        return java.util.Collections.frequency(StoreServer.requests(), path);
    }

    /**
     * The windows on screen, bottom first: the current activity's, then those shown over it (dialogs, the
     * options menu's panel, pop-ups such as context menus and drop-downs), then any other dialog shown.
     */
    List<View> windows() {
        View screen = current.getWindow().getDecorView();
        List<View> windows = new ArrayList<>();
        windows.add(screen);
        List<View> added = WindowManagerGlobal.getInstance().getWindowViews();
        for (View window : added.subList(added.indexOf(screen) + 1, added.size())) {
            boolean screenOfAnother = window.getContext() instanceof Activity
                    && window == ((Activity) window.getContext()).getWindow().getDecorView();
            if (window.isShown() && !screenOfAnother && !ofStoppedScreen(window)) {
                windows.add(window);
            }
        }
        for (Dialog dialog : dialogs()) {
            if (!windows.contains(dialog.getWindow().getDecorView()) && !ofStoppedScreen(dialog.getWindow().getDecorView())) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        return windows;
    }

    /** Whether a window (a dialog's) belongs to a stopped screen: a device hides it with that screen's window. */
    private boolean ofStoppedScreen(View window) {
        IBinder token = ((WindowManager.LayoutParams) window.getLayoutParams()).token;
        for (ActivityController<? extends Activity> screen : shown) {
            if (token != null && screen.get() != current && token == screen.get().getWindow().getAttributes().token) {
                return true;
            }
        }
        return false;
    }

    /** The texts on the visible screen, in window and view order. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View window : windows()) {
            collectTexts(window, texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        String ticked = view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x]" : "[ ]") : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((ticked.isEmpty() ? "" : ticked + " ") + ((TextView) view).getText());
        } else if (!ticked.isEmpty()) {
            texts.add(ticked);
        }
        if (view instanceof WebView) {
            for (String line : ((ShadowLoadingWebView) Shadow.extract(view)).getPageText().toString().split("\n+")) {
                if (!line.isBlank()) {
                    texts.add(line.trim());
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The visible view whose text is the given words (or, for a view that shows no text, whose content
     * description or id's entry name is, e.g. "ftp_button"), or else the first whose text holds them, topmost
     * window first, and in a window what lies on top first (a pop-up over the screen, the last child of a
     * FrameLayout); or null.
     */
    public View find(String words) {
        return find(words, windows(), List.of());
    }

    /**
     * The view {@link #find} gives among the windows a touch reaches ({@link #reached}), or null; null also where
     * none of them holds a text that is the words but a window beneath does (no part match stands in for it).
     */
    public View reachable(String words) {
        return find(words, reached(), windows());
    }

    private static View find(String words, List<View> windows, List<View> covered) {
        for (boolean exact : new boolean[] {true, false}) {
            for (int i = windows.size() - 1; i >= 0; i--) {
                View found = find(windows.get(i), words, exact);
                if (found != null) {
                    return found;
                }
            }
            if (exact && covered.stream().anyMatch(window -> find(window, words, true) != null)) {
                return null;
            }
        }
        return null;
    }

    /**
     * The windows a touch reaches, bottom first: the topmost window that takes touches and, while it lets a touch
     * outside it through, the ones beneath in turn, as on a device. A window lets it through if it says so
     * (FLAG_NOT_TOUCH_MODAL) or takes no focus (FLAG_NOT_FOCUSABLE: a plain pop-up); a dialog and a menu panel
     * take every touch while they show; overlays that take none (FLAG_NOT_TOUCHABLE: the reader's tap-area
     * indicator) are passed by.
     */
    List<View> reached() {
        List<View> windows = windows();
        List<View> reached = new ArrayList<>();
        for (int i = windows.size() - 1; i >= 0; i--) {
            ViewGroup.LayoutParams params = windows.get(i).getLayoutParams();
            int flags = params instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) params).flags : 0;
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
                reached.add(0, windows.get(i));
                if ((flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) {
                    break;
                }
            }
        }
        return reached;
    }

    /** Fails where a window over the view takes the touch (a dialog): a finger can't reach the view. */
    private void reach(View view) {
        List<View> reached = reached();
        if (!reached.contains(view.getRootView())) {
            List<String> over = new ArrayList<>();
            collectTexts(reached.get(reached.size() - 1), over);
            throw new AssertionError(view + " lies under a window that takes the touch (a dialog): " + over);
        }
    }

    /** The entry name of the view's id ("ftp_button" for R.id.ftp_button), or null. */
    private static String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Taps a view as a finger does: a touch down and up at the centre of its part on screen (a row half under
     * the list's edge is touched where it shows), dispatched through its window; one that a window over it (a
     * dialog) keeps from the finger fails.
     */
    public void tap(View view) {
        reach(view);
        PointF at = centre(view);
        float x = at.x;
        float y = at.y;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Holds a finger on a view (a long press): a touch down at the centre of its part on screen, the long-press
     * time passing on the main looper, then the touch up; dispatched through its window, as {@link #tap} is.
     */
    public void hold(View view) {
        reach(view);
        PointF at = centre(view);
        float x = at.x;
        float y = at.y;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        long held = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 200;
        ShadowLooper.idleMainLooper(held, TimeUnit.MILLISECONDS);
        root.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The centre of the part of a view on screen, in its window; its own centre if none of it shows. */
    private static PointF centre(View view) {
        Rect visible = new Rect();
        if (view.getGlobalVisibleRect(visible)) {
            return new PointF(visible.exactCenterX(), visible.exactCenterY());
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new PointF(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /**
     * Scrolls the visible list or scroll view (the topmost touchable window's first that can scroll that way)
     * about a screen down, or up: a finger drawn slowly across most of its height, held still, then lifted, so
     * that it does not fling. False if there is nothing to scroll.
     */
    public boolean scroll(boolean up) {
        View list = scrollable(topmost(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE), up ? -1 : 1);
        if (list == null) {
            return false;
        }
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float top = at[1] + list.getHeight() * 0.1f;
        float bottom = at[1] + list.getHeight() * 0.9f;
        swipe(list.getRootView(), x, up ? top : bottom, x, up ? bottom : top, 1000, true);
        return true;
    }

    /**
     * Flicks a finger across the centre of the screen (the topmost touchable window) in the direction given,
     * left, right, up or down, as a reader turns pages: a short quick stroke, lifted while moving.
     */
    public void flick(String direction) {
        View root = topmost(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        float x = root.getWidth() / 2f;
        float y = root.getHeight() / 2f;
        float dx = root.getWidth() / 3f;
        float dy = root.getHeight() / 3f;
        switch (direction) {
            case "left":
                swipe(root, x + dx / 2, y, x - dx / 2, y, 100, false);
                break;
            case "right":
                swipe(root, x - dx / 2, y, x + dx / 2, y, 100, false);
                break;
            case "up":
                swipe(root, x, y + dy / 2, x, y - dy / 2, 100, false);
                break;
            case "down":
                swipe(root, x, y - dy / 2, x, y + dy / 2, 100, false);
                break;
            default:
                throw new IllegalArgumentException("flick left|right|up|down: " + direction);
        }
    }

    /**
     * A finger drawn through a window from one point to another in the given time, in ten moves; held still
     * before it is lifted if so asked (a drag), else lifted while moving (a fling).
     */
    /**
     * Two fingers on the centre of the screen (the topmost touchable window), on its diagonal, moving apart
     * (out: to zoom in) or together (in), then lifted: a pinch.
     */
    public void pinch(boolean out) {
        View root = topmost(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        float cx = root.getWidth() / 2f;
        float cy = root.getHeight() / 2f;
        float from = out ? 0.17f : 0.4f;
        float to = out ? 0.4f : 0.17f;
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        for (int step = 0; step <= 12; step++) {
            float f = from + (to - from) * Math.max(0, Math.min(10, step - 1)) / 10;
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                at[i] = new MotionEvent.PointerCoords();
                at[i].x = cx + (i == 0 ? -1 : 1) * root.getWidth() * f;
                at[i].y = cy + (i == 0 ? -1 : 1) * root.getHeight() * f;
                at[i].pressure = 1;
                at[i].size = 1;
            }
            int action = step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 12 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            int count = step == 0 ? 1 : 2;
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, action, count, fingers, at, 0, 0, 1, 1, 0, 0,
                    android.view.InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
        MotionEvent.PointerCoords last = new MotionEvent.PointerCoords();
        last.x = cx - root.getWidth() * to;
        last.y = cy - root.getHeight() * to;
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 13 * 20, MotionEvent.ACTION_UP, 1, fingers, new MotionEvent.PointerCoords[] {last},
                0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private static void swipe(View root, float fromX, float fromY, float toX, float toY, long millis, boolean hold) {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        float x = toX;
        float y = toY;
        long time = down;
        for (int step = 1; step <= 10; step++) {
            time = down + millis * step / 10;
            x = fromX + (toX - fromX) * step / 10;
            y = fromY + (toY - fromY) * step / 10;
            root.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        if (hold) {
            time += 300;
            root.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, time + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first visible list or scroll view in the window that can scroll in the direction (1 down, -1 up). */
    private static View scrollable(View view, int direction) {
        if (!view.isShown()) {
            return null;
        }
        boolean list = view instanceof AbsListView || view instanceof ScrollView || view instanceof WebView;
        if (list && view.canScrollVertically(direction)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = scrollable(group.getChildAt(i), direction);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The options-menu key, as a device sends it: KEYCODE_MENU down and up through the focused window. The
     * screen's menu then shows in its panel (a window of its own, whose items the screen print lists and
     * {@link #tap} selects); returns that menu, or null if the screen shows none.
     */
    public Menu menu() {
        key(KeyEvent.KEYCODE_MENU);
        shadowOf(Looper.getMainLooper()).idle();
        Object panel = ReflectionHelpers.callInstanceMethod(current.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        if (panel == null || !(Boolean) ReflectionHelpers.getField(panel, "isOpen")) {
            return null;
        }
        return ReflectionHelpers.getField(panel, "menu");
    }

    /**
     * The back key, as a device sends it: KEYCODE_BACK down and up through the focused window (the newest
     * dialog's, else the current screen's), to its dispatchKeyEvent.
     */
    public void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    /** A key's down and up, sent through the focused window's dispatchKeyEvent. */
    void key(int code) {
        View top = topmost(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        long now = SystemClock.uptimeMillis();
        top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        top.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0));
    }

    /** Types text into the first empty visible EditText of the focused window, else its focused one; false if none. */
    public boolean type(String text) {
        View top = topmost(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        View focused = top.findFocus();
        EditText field = firstEmptyField(top);
        field = field == null && focused instanceof EditText ? (EditText) focused : field;
        if (field == null) {
            return false;
        }
        field.setText(text);
        return true;
    }

    /**
     * The topmost window without the given flag: keys go to the focused window and touches to a touchable one,
     * past overlays that take neither (FLAG_NOT_FOCUSABLE, FLAG_NOT_TOUCHABLE), as on a device.
     */
    private View topmost(int without) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i > 0; i--) {
            ViewGroup.LayoutParams params = windows.get(i).getLayoutParams();
            if (!(params instanceof WindowManager.LayoutParams) || (((WindowManager.LayoutParams) params).flags & without) == 0) {
                return windows.get(i);
            }
        }
        return windows.get(0);
    }

    private static EditText firstEmptyField(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof EditText && view.isEnabled() && ((EditText) view).getText().length() == 0) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEmptyField(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String words, boolean exact) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (exact ? text.equals(words) : text.contains(words)) {
                return view;
            }
        }
        if (exact && (words.equals(String.valueOf(view.getContentDescription())) || words.equals(idName(view)))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean stacked = view instanceof FrameLayout; // its children lie one over another, the last on top
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(stacked ? group.getChildCount() - 1 - i : i), words, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many of the toasts, texts spoken and intents handed out the screen print has shown already. */
    private int toastsShown, spokenShown, handedOutShown;

    /**
     * Prints the visible screen's texts (a check box or toggle ticked "[x]", else "[ ]"); then what a person
     * sees beside it since the last print: the toasts shown, what was spoken aloud, the intents handed to
     * another app (action and URI); and the notifications posted now (title and text).
     */
    void printScreen(PrintStream out) {
        if (current.isFinishing()) {
            out.println("== the app has closed (the device's home screen)");
        } else {
            long dialogs = dialogs().stream().filter(dialog -> windows().contains(dialog.getWindow().getDecorView())).count();
            out.println("== " + current.getClass().getName() + (dialogs == 0 ? "" : " + " + dialogs + " dialog(s)"));
            for (String text : texts()) {
                out.println("  " + text.replace('\n', ' '));
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (Toast toast : toasts.subList(Math.min(toastsShown, toasts.size()), toasts.size())) {
            List<String> texts = new ArrayList<>();
            String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            if (text != null) {
                texts.add(text);
            } else if (toast.getView() != null) {
                visibleTexts(toast.getView(), texts);
            }
            out.println("  toast: " + String.join(" ", texts).replace('\n', ' '));
        }
        toastsShown = toasts.size();
        List<String> spoken = ShadowReadyTextToSpeech.spoken();
        for (String text : spoken.subList(Math.min(spokenShown, spoken.size()), spoken.size())) {
            out.println("  spoken: " + text.replace('\n', ' '));
        }
        spokenShown = spoken.size();
        for (Intent intent : handedOut.subList(handedOutShown, handedOut.size())) {
            out.println("  handed to another app: " + intent.getAction() + " " + intent.getDataString());
        }
        handedOutShown = handedOut.size();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            List<String> texts = new ArrayList<>();
            for (String key : new String[] {Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
                if (notification.extras.getCharSequence(key) != null) {
                    texts.add(notification.extras.getCharSequence(key).toString());
                }
            }
            if (texts.isEmpty() && notification.contentView != null) { // a layout of the app's own
                visibleTexts(notification.contentView.apply(app, null), texts);
            }
            if (texts.isEmpty() && notification.tickerText != null) {
                texts.add(notification.tickerText.toString());
            }
            out.println("  notification: " + String.join(" / ", texts).replace('\n', ' '));
        }
    }

    /** The texts of a view that is in no window (a toast's or a notification's), in view order. */
    private static void visibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window and, centred over it, each dialog's, into a PNG. */
    void screenshot(File file) throws IOException {
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            int save = canvas.save();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, window == root ? 0 : (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restoreToCount(save);
        }
        Stream.ofNullable(file.getAbsoluteFile().getParentFile()).forEach(File::mkdirs); // the root has no parent
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
