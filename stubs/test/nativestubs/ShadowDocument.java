package nativestubs;

import com.talbeza.android.foxit.Document;
import com.talbeza.android.foxit.Page;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the natives of {@code com.talbeza.android.foxit.Document} (native PDF engine libnffoxit, which
 * can't be had): the page count and the pages of a document loaded by {@link ShadowFoxit}.
 */
@Implements(Document.class)
public class ShadowDocument {

    @RealObject
    private Document realDocument;

    /** {width, height} in points of each page, in order; null once closed. */
    List<float[]> pageSizes;

    @Implementation
    protected int nativeGetPageCount() {
        return pageSizes.size();
    }

    /** The page at pageIndex (zero-based); an index out of range is the engine's parameter error. */
    @Implementation
    protected Page nativeLoadPage(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= pageSizes.size()) {
            throw new IllegalArgumentException("page index " + pageIndex + " of " + pageSizes.size());
        }
        Page page = ReflectionHelpers.callConstructor(Page.class,
                ClassParameter.from(int.class, ShadowFoxit.newPointer()),
                ClassParameter.from(Document.class, realDocument));
        ShadowPage shadow = Shadow.extract(page);
        float[] size = pageSizes.get(pageIndex);
        shadow.width = size[0];
        shadow.height = size[1];
        return page;
    }

    @Implementation
    protected void nativeClose() {
        pageSizes = null;
    }
}
