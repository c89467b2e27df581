package nativestubs;

import android.os.MemoryFile;

import com.talbeza.android.foxit.DIBitmap;
import com.talbeza.android.foxit.Document;
import com.talbeza.android.foxit.FileAccessException;
import com.talbeza.android.foxit.FileFormatException;
import com.talbeza.android.foxit.Foxit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the natives of {@code com.talbeza.android.foxit.Foxit}, in the native PDF engine libnffoxit, which
 * can't be had. Plain Java: a document is read with a plain-text scan of its pages and their sizes
 * ({@link PdfPages}); a bitmap is an int array of ARGB pixels ({@link ShadowDIBitmap}). The engine's heap setup
 * ({@code nativeInit}, {@code nativeInitFixed}), {@code nativeDestroy} and {@code nativeSetHalftoneLimit} have
 * nothing to set up here and are left to Robolectric's default for natives (they do nothing).
 */
@Implements(Foxit.class)
public class ShadowFoxit {

    /** The "native pointers" handed to the objects made here: each object gets its own. */
    private static final AtomicInteger nextPointer = new AtomicInteger(1);

    static int newPointer() {
        return nextPointer.getAndIncrement();
    }

    /** A new bitmap of the given size, all pixels 0 (transparent). */
    @Implementation
    protected static DIBitmap nativeCreateBitmap(int width, int height) {
        DIBitmap bitmap = ReflectionHelpers.callConstructor(DIBitmap.class,
                ClassParameter.from(int.class, newPointer()),
                ClassParameter.from(int.class, width),
                ClassParameter.from(int.class, height));
        ShadowDIBitmap shadow = Shadow.extract(bitmap);
        shadow.allocate(width, height);
        return bitmap;
    }

    @Implementation
    protected static Document nativeLoadDocumentFromFilePath(String filePath)
            throws FileAccessException, FileFormatException {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(filePath).toPath());
        } catch (IOException e) {
            throw new FileAccessException(e);
        }
        return load(data);
    }

    @Implementation
    protected static Document nativeLoadDocumentFromMemoryFile(MemoryFile memoryFile)
            throws FileAccessException, FileFormatException {
        byte[] data;
        try (InputStream in = memoryFile.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(memoryFile.length());
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < memoryFile.length() && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            throw new FileAccessException(e);
        }
        return load(data);
    }

    /** A document of the PDF's pages; not a PDF, or no page found: the engine's format error. */
    private static Document load(byte[] data) throws FileFormatException {
        if (!PdfPages.isPdf(data)) {
            throw new FileFormatException();
        }
        List<float[]> sizes = PdfPages.sizes(data);
        if (sizes.isEmpty()) {
            throw new FileFormatException();
        }
        Document document = ReflectionHelpers.callConstructor(Document.class,
                ClassParameter.from(int.class, newPointer()));
        ShadowDocument shadow = Shadow.extract(document);
        shadow.pageSizes = sizes;
        return document;
    }
}
