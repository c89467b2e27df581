/*
 * Keeps a book's highlights as JSON objects, each filed under the chapter that its first CFI range
 * points into, or in an unanchored list when no chapter matches. A highlight is matched first by
 * the id in the range's last CFI step, then by spine index. Adds and removes are reported to an
 * optional change listener, but adds are reported only for "normal" highlights and only as
 * exported copies. toString writes everything back as one JSON array: anchored highlights in spine
 * order, then the unanchored items.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.util.epub.cfi.CFIParser;
import com.talbeza.util.epub.cfi.CFISyntaxException;
import com.talbeza.util.epub.cfi.Step;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HighlightSet {
    /**
     * Spine items in the order of the chapter list given to the constructor; toString and
     * getHighlightsForUri walk them in this order.
     */
    final List<HighlightSet$SpineItem> spineItems;
    /**
     * Maps chapter id to spine item; chapters with a null id are left out and can match only by
     * spine index.
     */
    private final Map<String, HighlightSet$SpineItem> itemsById;
    /**
     * Holds highlights with no matching chapter, plus any non-object values from addHighlights, so
     * that toString writes them back.
     */
    final List<Object> unanchoredItems;
    /**
     * Optional; while it is null, changes are not reported.
     */
    HighlightSet$ChangeListener changeListener;

    public HighlightSet(List<Chapter> chapters)
    {
        super();
        List<HighlightSet$SpineItem> spines = new ArrayList<HighlightSet$SpineItem>(chapters.size());
        for (Chapter chapter : chapters) {
            spines.add(new HighlightSet$SpineItem(chapter));
        }

        this.spineItems = spines;
        Map<String, HighlightSet$SpineItem> ids = new HashMap<String, HighlightSet$SpineItem>(this.spineItems.size());
        for (HighlightSet$SpineItem item : spineItems) {
            String id = item.chapter.id;
            // When two chapters share an id, HashMap.put keeps the later one.
            if (id != null) {
                ids.put(id, item);
            }
        }
        this.itemsById = ids;
        this.unanchoredItems = new ArrayList<Object>();
    }

    private HighlightSet$SpineItem findSpineItem(JSONObject highlight) {
        String range;
        try {
            // Only the first range decides the chapter; a missing or empty "ranges" array leaves
            // the highlight unanchored.
            range = highlight.getJSONArray("ranges").getString(0);
        } catch (JSONException e) {
            return null;
        }

        List<Step> steps;
        try {
            steps = CFIParser.parse(range).steps;
        } catch (CFISyntaxException e) {
            return null;
        }

        // An id on the last step takes precedence over any index, as long as it names a known
        // chapter.
        Step lastStep = steps.get(steps.size() - 1);
        if (lastStep.id != null) {
            HighlightSet$SpineItem item = this.itemsById.get(lastStep.id);
            if (item != null) {
                return item;
            }
        }
        // a step into the spine is "/6/<index>"
        if (steps.size() == 2 && steps.get(0).index == 6) {
            // For example, two steps with indices 6 and 4 pick the chapter whose spineIndex is 4;
            // with no such chapter the result is null.
            for (HighlightSet$SpineItem item : this.spineItems) {
                if (item.chapter.spineIndex == lastStep.index) {
                    return item;
                }
            }
        }
        return null;
    }

    private static JSONObject copyAsNormal(JSONObject highlight) {
        try {
            // The round trip through the string form makes a deep copy, so forcing the type leaves
            // the caller's object untouched.
            JSONObject copy = new JSONObject(highlight.toString());
            copy.put("type", "normal");
            return copy;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static JSONObject exportHighlight(JSONObject highlight) {
        JSONObject exported;
        try {
            // Copies only these five keys, where they are present, into a new object.
            exported = new JSONObject(highlight, new String[]{"format", "id", "text", "color", "ranges"});
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        exported.remove("type");
        return exported;
    }

    /**
     * Removes every highlight with this id, anchored or not, and reports each removal; duplicates
     * are all removed.
     */
    public final void removeById(String id) {
        for (HighlightSet$SpineItem item : this.spineItems) {
            HighlightSet$ChangeListener listener = this.changeListener;
            Iterator<JSONObject> highlights = item.highlights.iterator();
            while (highlights.hasNext()) {
                JSONObject highlight = highlights.next();
                if (!id.equals(highlight.optString("id", null))) {
                    continue;
                }

                // Iterator.remove keeps the loop valid while it deletes from the list being
                // walked.
                highlights.remove();
                if (listener != null) {
                    listener.onHighlightRemoved(highlight);
                }
            }
        }

        Iterator<Object> unanchored = this.unanchoredItems.iterator();
        while (unanchored.hasNext()) {
            Object item = unanchored.next();
            // Non-object unanchored values have no id and are always kept.
            if (!(item instanceof JSONObject)) {
                continue;
            }

            if (!id.equals(((JSONObject) item).optString("id", null))) {
                continue;
            }

            unanchored.remove();
            if (this.changeListener != null) {
                this.changeListener.onHighlightRemoved((JSONObject) item);
            }
        }
    }

    /**
     * Stores the object itself; the listener gets an exported copy, and only when the type is
     * "normal" or absent.
     */
    public final void addHighlight(JSONObject highlight) {
        HighlightSet$SpineItem item = this.findSpineItem(highlight);
        if (item != null) {
            item.highlights.add(highlight);
        } else {
            this.unanchoredItems.add(highlight);
        }

        String type = highlight.optString("type", "normal");
        if (this.changeListener != null && type.contentEquals("normal")) {
            this.changeListener.onHighlightAdded(HighlightSet.exportHighlight(highlight));
        }
    }

    /**
     * Copies every object and forces its type to "normal", so each one is reported to the
     * listener; other non-null values go to the unanchored list unchanged. Returns true in all
     * cases.
     */
    public final boolean addHighlights(JSONArray highlights) {
        for (int i = 0; i < highlights.length(); ++i) {
            Object item = highlights.opt(i);
            if (item instanceof JSONObject) {
                this.addHighlight(HighlightSet.copyAsNormal((JSONObject) item));
            } else if (item != null) {
                this.unanchoredItems.add(item);
            }
        }

        return true;
    }

    /**
     * @param cfi CFI range string
     * @return target URI of this CFI range, or null if no matching URI is found
     */
    public final URI uriForCfi(String cfi) {
        // Wraps the CFI in a one-range highlight so that findSpineItem's lookup rules apply to it
        // unchanged.
        JSONObject highlight = new JSONObject();
        JSONArray ranges = new JSONArray();
        try {
            ranges.put(0, cfi);
            highlight.put("ranges", ranges);
        } catch (JSONException ex) {
            throw new RuntimeException();
        }
        HighlightSet$SpineItem item = findSpineItem(highlight);
        return (item == null) ? null : item.chapter.contentUri;
    }

    /**
     * Removal works by id only; an object without an "id" removes nothing.
     */
    public final void removeHighlight(JSONObject highlight) {
        String id = highlight.optString("id", null);
        if (id != null) {
            this.removeById(id);
        }
    }

    /**
     * Matches chapters whose content URI string equals uri exactly, and lists their non-extra
     * highlights before their non-normal ones.
     */
    public final JSONArray getHighlightsForUri(String uri) {
        JSONArray result = new JSONArray();
        for (HighlightSet$SpineItem item : this.spineItems) {
            if (!item.chapter.contentUri.toString().contentEquals(uri)) {
                continue;
            }

            item.addHighlightsTo(result);
            item.addExtraHighlights(result);
        }

        return result;
    }

    /**
     * Unlike getHighlightsForUri, this skips anchored extra highlights but exports unanchored
     * objects of any type.
     */
    @Override
    public final String toString() {
        JSONArray result = new JSONArray();
        for (HighlightSet$SpineItem item : this.spineItems) {
            item.addExportedHighlights(result);
        }

        for (Object item : this.unanchoredItems) {
            if (item instanceof JSONObject) {
                result.put(HighlightSet.exportHighlight((JSONObject) item));
            } else {
                result.put(item);
            }
        }

        return result.toString();
    }
}
