/*
 * Stand-in for what the host lacks: Robolectric's WebView loads no page, draws nothing and tells its clients
 * nothing, so a page never finishes loading (the top tab waits for its page before the start goes on). Here a
 * WebView loads its page plainly: a file (the app's assets included) or given HTML at once, a web address on
 * a thread of its own; it tells its WebViewClient as a device's WebView does, on the thread that loads the
 * page (started and finished, or the error of an address that can't be had), and draws the page's text,
 * without styles, scripts or images (javascript: addresses run nothing). A content: address (the EPUB reader's chapters) is read at once through
 * the ContentResolver. It runs no script either: evaluateJavascript answers on the caller's looper, the EPUB
 * engine's document-info script (the nflifebrowser WebView stand-in's) with what a browser would find in the
 * page laid out at the view's size, any other script with null. Find counts the matches in the page's text.
 */
package nativestubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {
    private static final String ASSETS = "file:///android_asset/";
    private static final String STORE = "https://store.example/";

    @RealObject
    private WebView view;
    /** The text of the page shown. */
    private CharSequence page = "";
    /** The markup of the page shown. */
    private String html = "";

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url.startsWith("javascript:")) {
            return;
        }
        if (!url.startsWith("file:") && !url.startsWith("about:") && !url.startsWith("content:")) {
            performNoPageLoadClientCallbacks();
            super.loadUrl(url, additionalHttpHeaders);
            fetch(url);
            return;
        }
        show("");
        if (url.startsWith("file:")) {
            try (InputStream in = url.startsWith(ASSETS) ? view.getContext().getAssets().open(url.substring(ASSETS.length()))
                    : new FileInputStream(new File(url.replaceFirst("^file://", "")))) {
                show(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                // a file that can't be read shows an empty page
            }
        } else if (url.startsWith("content:")) {
            try (InputStream in = view.getContext().getContentResolver().openInputStream(Uri.parse(url))) {
                awaitCopying();
                show(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                // content that can't be read shows an empty page
            }
        }
        super.loadUrl(url, additionalHttpHeaders);
        loaded(url);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        show(data);
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        loaded(baseUrl);
    }

    /** Tells the client that the page has started and finished, on the looper of the thread that loads it. */
    private void loaded(String url) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageStarted(view, url, null);
                client.onPageFinished(view, url);
            }
        });
    }

    /** Loads the page's address again. */
    @Implementation
    @Override
    protected void reload() {
        super.reload();
        if (getLastLoadedUrl() != null) {
            loadUrl(getLastLoadedUrl(), getLastAdditionalHttpHeaders());
        }
    }

    /**
     * Fetches a web address on a thread of its own and tells the client on the thread that loads it. The store's own
     * address (its pages named by the app's resources) leads to the server that app.server.url names, where set.
     */
    private void fetch(String url) {
        Handler caller = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        String server = System.getProperty("app.server.url");
        String address = server != null && url.startsWith(STORE) ? server + url.substring(STORE.length()) : url;
        new Thread(() -> {
            String body = null;
            String error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    body = out.toString(StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                error = e.toString();
            }
            String page = body;
            String failure = error;
            caller.post(() -> {
                if (!url.equals(getLastLoadedUrl())) {
                    return;
                }
                WebViewClient client = getWebViewClient();
                if (page != null) {
                    show(page);
                    if (client != null) {
                        client.onPageStarted(view, url, null);
                    }
                } else if (client != null) {
                    client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, failure, url);
                }
                if (client != null) {
                    client.onPageFinished(view, url);
                }
            });
        }, "WebView " + url).start();
    }

    /**
     * Robolectric's pipe is a file: what a provider copies into it on a thread of its own (OCFContentProvider's
     * thread of that name) is read once that thread has ended.
     */
    private static void awaitCopying() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("OCFContentProvider")) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void show(String html) {
        this.html = html;
        int body = html.indexOf("<body");
        page = Html.fromHtml(body < 0 ? html : html.substring(body), Html.FROM_HTML_MODE_LEGACY);
        view.setWillNotDraw(false);
        view.requestLayout();
        view.invalidate();
    }

    /** The start of the EPUB engine's document-info script; its arguments are the user style sheet and font. */
    private static final String DOCUMENT_INFO = "(function(css, font){";
    private static final Pattern VIEWPORT = Pattern.compile(
            "<meta\\s+name=[\"']viewport[\"']\\s+content=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern VERTICAL = Pattern.compile("writing-mode\\s*:\\s*vertical", Pattern.CASE_INSENSITIVE);
    private static final Pattern BACKGROUND = Pattern.compile(
            "background-color\\s*:\\s*(#[0-9a-f]{6}|rgba?\\([^)]*\\))", Pattern.CASE_INSENSITIVE);

    /** Answers on the caller's looper: the document-info script as a browser would, any other with null. */
    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        if (callback == null) {
            return;
        }
        String result = script.startsWith(DOCUMENT_INFO) ? JSONObject.quote(documentInfo(script)) : "null";
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(() -> callback.onReceiveValue(result));
    }

    /**
     * What the document-info script reads: the writing direction and background (of the page and the user style
     * sheet, a data: address), the meta viewport, the text, and the size of the text laid out at the view's size
     * (down the page, or across it for vertical writing), never less than the view.
     */
    private String documentInfo(String script) {
        String css = "";
        try {
            Object argument = new JSONTokener(script.substring(script.lastIndexOf("})(") + 3)).nextValue();
            String sheet = argument instanceof String ? (String) argument : "";
            int comma = sheet.indexOf(',');
            if (sheet.startsWith("data:") && comma > 0) {
                css = sheet.substring(0, comma).endsWith(";base64")
                        ? new String(java.util.Base64.getDecoder().decode(sheet.substring(comma + 1)), StandardCharsets.UTF_8)
                        : Uri.decode(sheet.substring(comma + 1));
            }
        } catch (JSONException | IllegalArgumentException e) {
            // no user style sheet
        }
        String styles = html + css;
        boolean horizontal = !VERTICAL.matcher(styles).find();
        String background = "rgba(0, 0, 0, 0)";
        for (Matcher m = BACKGROUND.matcher(styles); m.find();) {
            String colour = m.group(1);
            background = colour.startsWith("#") ? String.format("rgb(%d, %d, %d)", Integer.parseInt(colour.substring(1, 3), 16),
                    Integer.parseInt(colour.substring(3, 5), 16), Integer.parseInt(colour.substring(5, 7), 16)) : colour;
        }
        Matcher viewport = VIEWPORT.matcher(html);
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        int extent = page.length() == 0 ? 0 : layout(horizontal ? width : height).getHeight() + 2 * margin();
        try {
            return new JSONObject().put("h", horizontal).put("bg", background)
                    .put("vp", viewport.find() ? viewport.group(1) : JSONObject.NULL)
                    .put("text", page.toString().trim())
                    .put("w", horizontal ? width : Math.max(width, extent))
                    .put("ht", horizontal ? Math.max(height, extent) : height).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finds in the page's text as drawn: the number of matches. */
    @Implementation
    protected int findAll(String find) {
        int count = 0;
        String text = page.toString();
        for (int at = find == null || find.isEmpty() ? -1 : text.indexOf(find); at >= 0; at = text.indexOf(find, at + find.length())) {
            count++;
        }
        return count;
    }

    /** The text of the page shown, as drawn. */
    public CharSequence getPageText() {
        return page;
    }

    /** Takes the width it is given, and the height of the page's text where its height is not set. */
    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.resolveSize(View.MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec);
        int height = page.length() == 0 ? 0 : layout(width).getHeight() + 2 * margin();
        ReflectionHelpers.callInstanceMethod(View.class, view, "setMeasuredDimension",
                ClassParameter.from(int.class, width), ClassParameter.from(int.class, View.resolveSize(height, heightMeasureSpec)));
    }

    /** Takes the place its parent gives it, as a view does. */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, view).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        canvas.save();
        canvas.translate(margin(), margin());
        layout(view.getWidth()).draw(canvas);
        canvas.restore();
    }

    private int margin() {
        return (int) (8 * view.getResources().getDisplayMetrics().density);
    }

    /** The page's text laid out in black on the given width, 16 sp at the settings' text zoom. */
    private StaticLayout layout(int width) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16 * view.getResources().getDisplayMetrics().scaledDensity * view.getSettings().getTextZoom() / 100f);
        return StaticLayout.Builder.obtain(page, 0, page.length(), paint, Math.max(1, width - 2 * margin())).build();
    }
}
