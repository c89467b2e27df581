/*
 * Holds one chapter with the highlight objects anchored in it, and copies those objects into a
 * JSONArray filtered by their "type" key, where a missing type counts as "normal".
 */
package com.talbeza.android.nfbookreader.epub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class HighlightSet$SpineItem {
    final Chapter chapter;
    final List<JSONObject> highlights;

    public HighlightSet$SpineItem(Chapter chapter)
    {
        super();
        // A null chapter fails here at once rather than later in HighlightSet's lookups by chapter
        // id, spine index and content URI.
        if (chapter == null) {
            throw new NullPointerException();
        }
        this.chapter = chapter;
        this.highlights = new ArrayList<JSONObject>();
    }

    /**
     * Appends copies trimmed by exportHighlight and skips extra highlights; HighlightSet.toString
     * uses this for the saved form.
     */
    public final void addExportedHighlights(JSONArray array)
    {
        for (JSONObject highlight : this.highlights) {
            if (highlight.optString("type", "normal").contentEquals("extra")) {
                continue;
            }

            array.put(HighlightSet.exportHighlight(highlight));
        }
    }

    /**
     * Appends the stored objects themselves rather than copies, so edits to the array's entries
     * change this list.
     */
    public final void addHighlightsTo(JSONArray array)
    {
        for (JSONObject highlight : this.highlights) {
            if (highlight.optString("type", "normal").contentEquals("extra")) {
                continue;
            }

            array.put(highlight);
        }
    }

    /**
     * Appends every highlight whose type is not "normal".
     */
    public final void addExtraHighlights(JSONArray array)
    {
        for (JSONObject highlight : this.highlights) {
            if (highlight.optString("type", "normal").contentEquals("normal")) {
                continue;
            }

            array.put(highlight);
        }
    }
}
