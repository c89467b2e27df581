/*
 * Stand-in for a gap of the host: Robolectric's WebView loads no page, draws nothing and tells its clients
 * nothing, so a page never finishes loading (the top tab waits for its page before the start goes on). Here a
 * WebView loads its page plainly: a file (the app's assets included) or given HTML at once, a web address on
 * a thread of its own; it tells its WebViewClient as a device's WebView does (started and finished, or the
 * error of an address that can't be had), and draws the page's text, without styles, scripts or images
 * (javascript: addresses run nothing).
 */
package nativestubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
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

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url.startsWith("javascript:")) {
            return;
        }
        if (!url.startsWith("file:") && !url.startsWith("about:")) {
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
        }
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        show(data);
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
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
     * Fetches a web address on a thread of its own and tells the client on the main thread. The store's own
     * address (its pages named by the app's resources) leads to the server that app.server.url names, where set.
     */
    private void fetch(String url) {
        Handler main = new Handler(Looper.getMainLooper());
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
            main.post(() -> {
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

    private void show(String html) {
        int body = html.indexOf("<body");
        page = Html.fromHtml(body < 0 ? html : html.substring(body), Html.FROM_HTML_MODE_LEGACY);
        view.setWillNotDraw(false);
        view.requestLayout();
        view.invalidate();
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

    /** The page's text laid out in black on the given width. */
    private StaticLayout layout(int width) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16 * view.getResources().getDisplayMetrics().density);
        return StaticLayout.Builder.obtain(page, 0, page.length(), paint, Math.max(1, width - 2 * margin())).build();
    }
}
