package nativestubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stands in for the natives of {@code com.talbeza.android.sh_bleach.viewer.magazine.MgvGLSurfaceView}: the window
 * of the magazine page engine in the native library libmgv, which can't be had (see {@link MagazineEngine}). GL
 * setup has nothing to set up here ({@code nativeGLInitialize} is left to Robolectric's default: it does nothing).
 * It extends Robolectric's shadow of the view's parent class, as Robolectric asks of shadows of such subclasses.
 */
@Implements(className = ShadowMgvGLSurfaceView.CLASS_NAME)
public class ShadowMgvGLSurfaceView extends ShadowGLSurfaceView {

    static final String CLASS_NAME = "com.talbeza.android.sh_bleach.viewer.magazine.MgvGLSurfaceView";

    @RealObject
    private Object realView;

    @Implementation
    protected void nativeWindowInitialize(int width, int height) {
        MagazineEngine.windowInitialize(realView, width, height);
    }

    @Implementation
    protected void nativeGLResize(int width, int height) {
        MagazineEngine.windowResize(width, height);
    }

    @Implementation
    protected void nativeWindowFinalize() {
        MagazineEngine.windowFinalize();
    }

    @Implementation
    protected int nativeGetDisplayMode() {
        return MagazineEngine.getDisplayMode();
    }

    /** One turn of the engine: the delay before the next one is wanted (Integer.MAX_VALUE: none). */
    @Implementation
    protected int nativeLoop() {
        return MagazineEngine.loop();
    }

    @Implementation
    protected int nativeGetRequestWideView() {
        return MagazineEngine.requestWideView();
    }

    @Implementation
    protected int nativeGetRequestSimpleView() {
        return MagazineEngine.requestSimpleView();
    }

    @Implementation
    protected void nativeSetMouseEvent(int ev, int px, int py) {
        MagazineEngine.mouseEvent(ev, px, py);
    }

    @Implementation
    protected boolean nativeIsAvailableStreamingResume(int page) {
        return MagazineEngine.isAvailableStreamingResume(page);
    }

    /** Nothing is queued for drawing here. */
    @Implementation
    protected boolean nativeIsRenderQueueEmpty() {
        return true;
    }

    @Implementation
    protected boolean nativeSetContent(int page, int startPage, int scanDirection, int pageWidth, int pageHeight,
            int bitmapWidth, int bitmapHeight, byte[] licenseData, byte[] keyBytes) {
        return MagazineEngine.setContent(null, page, startPage, scanDirection, pageWidth, pageHeight, licenseData);
    }

    @Implementation
    protected boolean nativeSetContent(int[] pages, int page, int startPage, int scanDirection, int pageWidth,
            int pageHeight, int bitmapWidth, int bitmapHeight, byte[] licenseData, byte[] keyBytes) {
        return MagazineEngine.setContent(pages, page, startPage, scanDirection, pageWidth, pageHeight, licenseData);
    }
}
