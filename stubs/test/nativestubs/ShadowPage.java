package nativestubs;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import com.talbeza.android.foxit.DIBitmap;
import com.talbeza.android.foxit.Page;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for the natives of {@code com.talbeza.android.foxit.Page} (native PDF engine libnffoxit, which can't be
 * had). A page knows its size from the document's scan; it is drawn as a plain white page, and has no links.
 */
@Implements(Page.class)
public class ShadowPage {

    /** The page's size in points (MediaBox). */
    float width;
    float height;

    /** height / width, the ratio the callers use (a 595 x 842 page gives about 1.415). */
    @Implementation
    protected float nativeGetAspectRatio() {
        return height / width;
    }

    /**
     * Draws the page into the bitmap: area is where the whole page lies in the bitmap's pixels (it may reach
     * beyond the bitmap); the part of it inside the bitmap is filled white, in one step.
     *
     * @return false: nothing is left for {@link #nativeContinueRender} to do
     */
    @Implementation
    protected boolean nativeStartRender(DIBitmap bitmap, Rect area) {
        ShadowDIBitmap target = Shadow.extract(bitmap);
        target.fill(0xFFFFFFFF, area);
        return false;
    }

    /** The page was drawn in one step by nativeStartRender: nothing to continue. */
    @Implementation
    protected boolean nativeContinueRender() {
        return false;
    }

    /** No link destination: the plain page has no links. */
    @Implementation
    protected String nativeGetLinkDest(PointF point) {
        return null;
    }

    /** No link, so no highlight path. */
    @Implementation
    protected Path nativeGetLinkHighlightPath(PointF point) {
        return null;
    }
}
