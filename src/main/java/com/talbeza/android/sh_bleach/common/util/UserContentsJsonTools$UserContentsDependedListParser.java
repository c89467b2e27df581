/*
 * Pull-style reader over a JSON array of user contents entries, wrapping a Gson JsonReader that
 * must already be inside that array. Callers loop on hasNext and next. When the array runs out,
 * hasNext consumes its closing bracket and sets state to 0, so later calls return false without
 * reading. next turns one JSON object into an item, but it returns null for an entry with no
 * content_id, so callers must expect null before the end of the array.
 */
package com.talbeza.android.sh_bleach.common.util;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.talbeza.android.util.DateUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Streams the entries of the "user_contents" array one by one. Keys of an entry: content_id,
 * title, author, publisher, category, purchase_date, start_date, end_date (DateUtils format),
 * enabled, dependencies (array of content ids), parent_id, revision, version, cover_size,
 * cover_path, skip_cover, status. Unknown keys are skipped.
 */
public class UserContentsJsonTools$UserContentsDependedListParser {
    private final JsonReader reader;
    /** 0: finished or closed by the caller, 1: entries may follow. */
    public int state;

    UserContentsJsonTools$UserContentsDependedListParser(JsonReader reader) {
        this.reader = reader;
        // With a null reader the parser starts finished, so hasNext returns false without touching
        // the reader.
        this.state = reader == null ? 0 : 1;
    }

    public boolean hasNext() throws IOException {
        if (this.state == 0 || this.reader == null) {
            return false;
        }
        // endArray moves the reader past the closing bracket so it can go on with whatever follows
        // the array. Without it, the stream would stay inside the array.
        if (!this.reader.hasNext()) {
            this.reader.endArray();
            this.state = 0;
            return false;
        }
        return true;
    }

    /**
     * Call only after hasNext returned true. At the end of the array, beginObject throws instead
     * of returning.
     */
    public UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem next() throws IOException {
        String contentsId = null;
        String title = null;
        String author = null;
        String publisher = null;
        String category = null;
        Date purchaseDate = null;
        Date startDate = null;
        Date endDate = null;
        boolean enabled = false;
        // The list starts empty rather than null, so an entry without dependencies still gets a
        // usable list.
        ArrayList<String> dependencies = new ArrayList<String>();
        String parentId = null;
        int revision = 0;
        String versionString = null;
        long coverSize = 0;
        String coverPath = null;
        boolean skipCover = false;
        int status = 0;
        this.reader.beginObject();
        while (this.reader.hasNext()) {
            String name = this.reader.nextName();
            // A JSON null for any key is skipped and the default above stays. For example,
            // "title": null leaves title null and "revision": null leaves 0, where nextString or
            // nextInt would otherwise throw.
            if (this.reader.peek() == JsonToken.NULL) {
                this.reader.skipValue();
            } else if (name.equals("content_id")) {
                contentsId = this.reader.nextString();
            } else if (name.equals("title")) {
                title = this.reader.nextString();
            } else if (name.equals("author")) {
                author = this.reader.nextString();
            } else if (name.equals("publisher")) {
                publisher = this.reader.nextString();
            } else if (name.equals("category")) {
                category = this.reader.nextString();
            } else if (name.equals("purchase_date")) {
                // A date that fails to parse becomes null and parsing of the entry continues.
                purchaseDate = parseDate(this.reader.nextString());
            } else if (name.equals("start_date")) {
                startDate = parseDate(this.reader.nextString());
            } else if (name.equals("end_date")) {
                endDate = parseDate(this.reader.nextString());
            } else if (name.equals("enabled")) {
                enabled = this.reader.nextBoolean();
            } else if (name.equals("dependencies")) {
                this.reader.beginArray();
                while (this.reader.hasNext()) {
                    dependencies.add(this.reader.nextString());
                }
                this.reader.endArray();
            } else if (name.equals("parent_id")) {
                parentId = this.reader.nextString();
            } else if (name.equals("revision")) {
                revision = this.reader.nextInt();
            } else if (name.equals("version")) {
                versionString = this.reader.nextString();
            } else if (name.equals("cover_size")) {
                coverSize = this.reader.nextLong();
            } else if (name.equals("cover_path")) {
                coverPath = this.reader.nextString();
            } else if (name.equals("skip_cover")) {
                skipCover = this.reader.nextBoolean();
            } else if (name.equals("status")) {
                status = this.reader.nextInt();
            } else {
                this.reader.skipValue();
            }
        }
        // The closing brace is consumed even when the entry is then dropped, so the stream stays
        // aligned for the next call.
        this.reader.endObject();
        // An entry without content_id is read in full and discarded. The null result does not mean
        // the end of the array.
        if (contentsId == null) {
            return null;
        }
        UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem item =
                new UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem(contentsId, title,
                        author, publisher, category, purchaseDate, enabled, dependencies, parentId, revision,
                        startDate, endDate, skipCover);
        // These four values are not constructor parameters, so they are assigned after
        // construction.
        item.versionString = versionString;
        item.coverSize = coverSize;
        item.coverPath = coverPath;
        item.status = status;
        return item;
    }

    private static Date parseDate(String value) {
        try {
            // Only ParseException is caught. A value that parses yields its date; otherwise the
            // stack trace is printed and null is returned.
            return DateUtils.getDateFormat().parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
