package nativestubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the native PDF engine libnffoxit (see {@link ShadowFoxit}): the page sizes of a PDF, read
 * by a plain-text scan of its page objects ({@code /Type /Page}) and their {@code /MediaBox} (inherited from the
 * {@code /Pages} node when a page has none; {@code /Rotate 90} or {@code 270} swaps width and height). Pages are
 * taken in the order they stand in the file. Page objects inside compressed object streams are not seen.
 */
final class PdfPages {

    private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages(?![A-Za-z])");
    private static final String NUMBER = "\\s*([-+]?[0-9]*\\.?[0-9]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER + "\\s*\\]");
    private static final Pattern ROTATE = Pattern.compile("/Rotate\\s+(-?\\d+)");

    /** US Letter, in points: the size of a page whose MediaBox is found nowhere. */
    private static final float[] DEFAULT_SIZE = {612f, 792f};

    private PdfPages() {
    }

    /** True when the data starts like a PDF file (its header within the first 1024 bytes). */
    static boolean isPdf(byte[] data) {
        String head = new String(data, 0, Math.min(data.length, 1024), StandardCharsets.ISO_8859_1);
        return head.contains("%PDF-");
    }

    /** The {width, height} of each page, in points; empty when no page object is found. */
    static List<float[]> sizes(byte[] data) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        float[] inherited = null;
        List<String> pageDictionaries = new ArrayList<>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            String body = object.group(1);
            // only the dictionary, not the stream data behind it
            int stream = body.indexOf("stream");
            String dictionary = stream < 0 ? body : body.substring(0, stream);
            if (PAGES.matcher(dictionary).find()) {
                float[] box = mediaBox(dictionary);
                if (inherited == null && box != null) {
                    inherited = box;
                }
            } else if (PAGE.matcher(dictionary).find()) {
                pageDictionaries.add(dictionary);
            }
        }
        List<float[]> sizes = new ArrayList<>();
        for (String dictionary : pageDictionaries) {
            float[] box = mediaBox(dictionary);
            float[] size = box != null ? box : inherited != null ? inherited : DEFAULT_SIZE;
            Matcher rotate = ROTATE.matcher(dictionary);
            if (rotate.find() && Math.abs(Integer.parseInt(rotate.group(1))) % 180 == 90) {
                size = new float[] {size[1], size[0]};
            }
            sizes.add(size);
        }
        return sizes;
    }

    /** {width, height} of the dictionary's MediaBox, or null. */
    private static float[] mediaBox(String dictionary) {
        Matcher m = MEDIA_BOX.matcher(dictionary);
        if (!m.find()) {
            return null;
        }
        float x0 = Float.parseFloat(m.group(1));
        float y0 = Float.parseFloat(m.group(2));
        float x1 = Float.parseFloat(m.group(3));
        float y1 = Float.parseFloat(m.group(4));
        float width = Math.abs(x1 - x0);
        float height = Math.abs(y1 - y0);
        return width > 0 && height > 0 ? new float[] {width, height} : null;
    }
}
