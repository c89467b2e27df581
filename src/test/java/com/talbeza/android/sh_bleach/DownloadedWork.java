package com.talbeza.android.sh_bleach;

import static org.junit.Assert.assertTrue;

import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A test's own setup behind the licence (the licence server stand-in always refuses): puts the stub store's jar of
 * a work and its licence where a download stores them (the jar's files under "cid/", the licence in "cid/license",
 * the info JSON in the database), or the licence alone, for the app's download to fetch the jar.
 */
public final class DownloadedWork {
    private DownloadedWork() {
    }

    public static void place(PBApplication app, String cid, String type, String format) throws Exception {
        File jar = licence(cid, type, format);
        try (ZipFile zip = new ZipFile(jar)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                String path = cid + "/" + entry.getName();
                assertTrue(MGFileManager.writeBytesToFile(zip.getInputStream(entry).readAllBytes(), path));
                assertTrue(app.getFileManager().writeChecksumFile(path, true));
            }
        }
        assertTrue(MGContentsManager.deleteInfoFiles(cid, app.getFileManager(), app.getDatabaseManager(), app.getContentKey(), true));
    }

    /** Puts the work's licence, listing the jar's files, where a successful check writes it; returns the jar. */
    public static File licence(String cid, String type, String format) throws Exception {
        File jar = new File("stubs/server-data/files/" + cid + "/" + cid + ".jar");
        StringBuilder files = new StringBuilder();
        try (ZipFile zip = new ZipFile(jar)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                if (!entry.isDirectory()) {
                    files.append(files.length() == 0 ? "" : ",").append("{\"content_file_name\":\"").append(entry.getName())
                            .append("\",\"content_file_size\":").append(entry.getSize()).append('}');
                }
            }
        }
        String licence = "[{\"version\":\"1.0.0\",\"agreement\":{\"content_id\":\"" + cid + "\",\"key\":\"test\","
                + "\"content_type\":\"" + type + "\",\"url_prefix\":\"" + System.getProperty("app.server.url") + "files/"
                + cid + "/\",\"content_format\":\"" + format + "\",\"content_version\":100,\"jar_file_name\":\"" + cid
                + ".jar\",\"jar_file_size\":" + jar.length() + "},\"contents\":[" + files + "]}]";
        assertTrue(MGFileManager.writeBytesToFile(licence.getBytes(StandardCharsets.UTF_8), cid + "/license"));
        return jar;
    }
}
