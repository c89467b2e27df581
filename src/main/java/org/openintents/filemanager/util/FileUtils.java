/*
 * Static helpers that convert between File and Uri, split path strings into name, base name,
 * parent and extension, map file names to integer type codes by extension, and scan zip archives.
 * The string path helpers first turn backslashes into forward slashes, so both separator styles
 * work. The two zip scanners open the archive with shift_jis entry names, skip directories and
 * entries that isHiddenFile rejects, and classify each remaining entry name with getFileTypeCode.
 */
package org.openintents.filemanager.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipInputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class FileUtils {

    public static Uri toUri(File f) {
        if (f != null)
            return Uri.fromFile(f);
        else
            return null;
    }

    /**
     * Only the path part of the Uri is used, so the scheme is ignored; a null uri or a Uri without
     * a path gives null.
     */
    public static File toFile(Uri uri) {
        if (uri != null) {
            String path = uri.getPath();
            if (path != null)
                return new File(path);
        }

        return null;
    }

    public static File resolveChild(File parent, String child) {
        return joinPath(parent.getAbsolutePath(), child);
    }

    public static File joinPath(String base, String name) {
        // A slash is added only when base lacks one, so "/sdcard" and "/sdcard/" both join with
        // "a.txt" to "/sdcard/a.txt".
        if (!base.endsWith("/"))
            base += '/';
        return new File(base + name);
    }

    /**
     * Reads until read returns -1; the output stream is closed in finally even when a write fails,
     * but zis is left open for the caller.
     */
    public static File copyStreamToFile(ZipInputStream zis, File destinationFile) throws IOException {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(destinationFile);
            byte[] buffer = new byte[2048];
            int len;
            while ((len = zis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        }
        finally {
            if (fos != null)
                fos.close();
        }

        return destinationFile;
    }

    public static String getExternalStoragePath() {
        File file = Environment.getExternalStorageDirectory();
        return file.getAbsolutePath();
    }

    public static String getExtensionWithDot(final String fileName) {
        if (fileName == null)
            return null;

        // The last dot wins, so "book.tar.gz" gives ".gz"; a name with no dot gives "".
        int dotposition = fileName.lastIndexOf(".");
        if (dotposition < 0)
            return "";
        else
            return fileName.substring(dotposition);
    }

    public static File getParentFile(File file) {
        // Directories come back unchanged rather than as their parent; a path that does not exist
        // is not a directory, so it is trimmed like a file.
        if (file == null || file.isDirectory())
            return file;

        String fullname = file.getAbsolutePath();
        String name = file.getName();

        // Cuts the name off the absolute path, then drops the trailing slash: "/sdcard/a.txt"
        // becomes "/sdcard".
        String parentPath = fullname.substring(0, fullname.length() - name.length());
        if(parentPath.endsWith("/"))
            parentPath = parentPath.substring(0, parentPath.length() - 1);

        return new File(parentPath);
    }

    public static String getFileName(String filename) {
        if (filename == null) {
            return null;
        }
        // Example: "C:\dir\a.txt" becomes "C:/dir/a.txt", and the name after the last slash is
        // "a.txt".
        String normalized = filename.replace('\\', '/');
        int index = normalized.lastIndexOf("/");
        if (index == -1) {
            index = 0;
        } else {
            index = index + 1;
        }
        return normalized.substring(index, normalized.length());
    }

    public static String getBaseName(String filename) {
        if (filename == null) {
            return null;
        }
        String normalized = filename.replace('\\', '/');
        int index1 = normalized.lastIndexOf("/");
        if (index1 == -1) {
            index1 = 0;
        } else {
            index1 = index1 + 1;
        }
        int index2 = normalized.lastIndexOf(".");
        // A dot that is absent or sits in a directory part keeps the whole last segment:
        // "dir.v1/readme" gives "readme", while "a/b.tar.gz" gives "b.tar".
        if (index2 < index1) {
            index2 = normalized.length();
        }

        return normalized.substring(index1, index2);
    }

    public static String getParentPath(String filename) {
        if (filename == null) {
            return null;
        }
        String normalized = filename.replace('\\', '/');
        int index = normalized.lastIndexOf("/");
        // With no slash, or only a leading one, the whole string is returned: "/a" stays "/a",
        // while "a/b" gives "a".
        if (index <= 0) {
            index = normalized.length();
        }
        return normalized.substring(0, index);
    }

    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        String normalized = filename.replace('\\', '/');
        int index = normalized.lastIndexOf(".");
        // The dot must come after the last slash; the result has no dot, and "a/b." gives an empty
        // string.
        if (index != -1 && index > normalized.lastIndexOf("/")) {
            return normalized.substring(index + 1, normalized.length());
        } else {
            return null;
        }
    }

    /**
     * Matching is on the lowercased path; codes are 1 text, 2 image, 3 pdf, 4 zip, 5 json, 6 html,
     * 7 epub and 0 for anything else. filePath must not be null.
     */
    static public int getFileTypeCode(String filePath) {
        String path = filePath.toLowerCase();
        if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")) {
            return 2;
        }
        else if (path.endsWith(".zip")) {
            return 4;
        }
        else if (path.endsWith(".pdf")) {
            return 3;
        }
        else if (path.endsWith(".txt")) {
            return 1;
        }
        else if (path.endsWith(".json")) {
            return 5;
        }
        else if (path.endsWith(".epub")) {
            return 7;
        }
        else if (path.endsWith(".html") || path.endsWith(".htm") || path.endsWith(".xhtml")) {
            return 6;
        }
        else
            return 0;
    }

    static public boolean isHiddenFile(String path) {
        int slashIndex = path.lastIndexOf('/');
        if (slashIndex >= 0)
            path = path.substring(slashIndex + 1);
        // Only the last path segment is tested, so "x/.a.jpg" is hidden but "__MACOSX/a.jpg" is
        // not.
        return path.startsWith(".") || path.indexOf("__MACOSX") >= 0 || path.equals("LOST.DIR");
    }

    static public boolean isImageOnlyZip(String filePath) {
        // Only names ending in ".zip" are opened.
        if (getFileTypeCode(filePath) != 4)
            return false;

        int imageCount = 0;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(filePath, "shift_jis");
            Enumeration zipEntries = zipFile.getEntries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)zipEntries.nextElement();
                if (!entry.isDirectory()) {
                    String entryName = entry.getName();
                    if (!isHiddenFile(entryName)) {
                        int fileType = getFileTypeCode(entryName);
                        // The first visible text entry returns false at once, and finally still
                        // closes the archive. So true needs at least one image and no text.
                        if (fileType == 2)
                            imageCount++;
                        else if (fileType == 1)
                            return false;
                    }
                }
            }
        } catch (IOException e) {
            // A read error is logged and swallowed; the result then rests on the entries counted
            // before it.
            e.printStackTrace();
        } finally {
            ZipFile.closeQuietly(zipFile);
        }

        return imageCount > 0;
    }

    // Counts the visible image and text entries of the zip file.
    static public int countImageEntries(String filePath) {
        int imageCount = 0;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(filePath, "shift_jis");
            Enumeration zipEntries = zipFile.getEntries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)zipEntries.nextElement();
                if (!entry.isDirectory()) {
                    String entryName = entry.getName();
                    if (!isHiddenFile(entryName)) {
                        int fileType = getFileTypeCode(entryName);
                        // Text entries count too, so an archive with three images and one text
                        // file gives 4.
                        if (fileType == 2 || fileType == 1)
                            imageCount++;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ZipFile.closeQuietly(zipFile);
        }

        return imageCount;
    }
}
