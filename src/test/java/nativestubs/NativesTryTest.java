package nativestubs;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.os.MemoryFile;

import com.talbeza.android.foxit.DIBitmap;
import com.talbeza.android.foxit.Document;
import com.talbeza.android.foxit.Foxit;
import com.talbeza.android.foxit.Page;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NativeStubRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class NativesTryTest {
    @Test
    public void foxit() throws Exception {
        Foxit.loadLibrary("/data/data/com.talbeza.android.sh_bleach/lib");
        byte[] pdf;
        try (ZipFile z = new ZipFile("stubs/server-data/files/pdf-01/pdf-01.jar")) {
            pdf = z.getInputStream(z.getEntry("pdf-01.pdf.enc")).readAllBytes();
        }
        File f = File.createTempFile("try", ".pdf");
        Files.write(f.toPath(), pdf);
        Foxit foxit = Foxit.init();
        Document doc = foxit.loadDocument(f);
        assertEquals(1, doc.getPageCount());
        Page page = doc.loadPage(0);
        assertEquals(842f / 595f, page.getAspectRatio(), 1e-4);
        DIBitmap bmp = foxit.createBitmap(20, 10);
        page.startRender(bmp, new Rect(5, -3, 15, 30));
        int[] px = new int[200];
        bmp.getColors(px, 0, 20, new Rect(0, 0, 20, 10));
        assertEquals(0, px[0]);
        assertEquals(0xFFFFFFFF, px[5]);
        assertEquals(0xFFFFFFFF, px[9 * 20 + 14]);
        assertEquals(0, px[9 * 20 + 15]);
        bmp.fillColor(0xFF123456);
        int[] px2 = new int[4];
        bmp.getColors(px2, 0, 2, new Rect(3, 3, 5, 5));
        assertEquals(0xFF123456, px2[3]);
        bmp.close();
        page.close();
        doc.close();

        MemoryFile mem = new MemoryFile(null, pdf.length);
        mem.writeBytes(pdf, 0, 0, pdf.length);
        Document doc2 = foxit.loadDocument(mem);
        assertEquals(1, doc2.getPageCount());
        doc2.close();
        try {
            foxit.loadDocument(new File("/nonexistent.pdf"));
            fail();
        } catch (Exception e) {
            assertEquals("com.talbeza.android.foxit.FileAccessException", e.getClass().getName());
        }
        foxit.close();
    }

    @Test
    public void systemLoadFromInstrumentedClassDoesNothing() throws Exception {
        // Foxit is instrumented (shadowed); a fresh sandbox class so sLoadedLibrary may already be set: call directly
        java.lang.reflect.Field f = Foxit.class.getDeclaredField("sLoadedLibrary");
        f.setAccessible(true);
        f.setBoolean(null, false);
        Foxit.loadLibrary("/no/such/dir");
        assertTrue(f.getBoolean(null));
    }
}
