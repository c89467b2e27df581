package com.talbeza.android.sh_bleach.util;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The path is the item's author (sub name) and the alt path its second author (extra), both
 * "/"-separated.
 * Search text is expected to be lowercase already. Path and title are lowercased here, while
 * author and alt path are compared as stored.
 */
public class SearchUtils {

    private static String getPathLower(MGOnlineContentsListItem item) {
        return (item.getSubName() == null) ? null : item.getSubName().toLowerCase();
    }

    public static String normalize(String s) {
        return com.talbeza.android.util.StringUtils.normalize(s).toLowerCase();
    }

    public static String toLower(String s) {
        return s.toLowerCase();
    }

    // Bit 1: path, 2: title, 4: alt path, 8: author
    public static boolean matchesFlags(int filterFlags, String searchText, MGOnlineContentsListItem item) {
        // Flags are OR'd, so any enabled field containing the text is a match. Flags 0 never
        // match. Example: flags 3 checks path and title.
        return ((filterFlags & 1) != 0 && matchesPath(item, searchText)) ||
                ((filterFlags & 2) != 0 && matchesTitle(item, searchText)) ||
                ((filterFlags & 4) != 0 && matchesAltPath(item, searchText)) ||
                ((filterFlags & 8) != 0 && matchesAuthor(item, searchText));
    }

    private static boolean matchesPath(MGOnlineContentsListItem item, String s) {
        String path = getPathLower(item);
        // A null field never matches. Empty search text matches every non-null field, because
        // contains("") is true.
        return (path == null) ? false : path.contains(s);
    }

    private static boolean matchesAuthor(MGOnlineContentsListItem item, String s) {
        String author = item.getSubName();
        return (author == null) ? false : author.contains(s);
    }

    private static boolean matchesTitle(MGOnlineContentsListItem item, String s) {
        String path = (item.getTitle() == null) ? null : toLower(item.getTitle());
        return (path == null) ? false : path.contains(s);
    }

    private static boolean matchesAltPath(MGOnlineContentsListItem item, String s) {
        String altPath = item.getExtra();
        return (altPath == null) ? false : altPath.contains(s);
    }

    /**
     * A match on either the variant form or the normalized form of the search text is enough. The
     * variant form is tried first.
     */
    public static boolean matchesAnyVariant(int filterFlags, String searchText, MGOnlineContentsListItem item) {
        // try both converted forms of the search text
        String[] searchTexts = new String[] {
                com.talbeza.android.util.StringUtils.toVariant(searchText).toLowerCase(),
                com.talbeza.android.util.StringUtils.normalize(searchText).toLowerCase()
        };
        for (String s : searchTexts) {
            if (((filterFlags & 1) != 0 && matchesPath(item, s)) ||
                ((filterFlags & 2) != 0 && matchesTitle(item, s)) ||
                ((filterFlags & 4) != 0 && matchesAltPath(item, s)) ||
                ((filterFlags & 8) != 0 && matchesAuthor(item, s)))
                return true;
        }
        return false;
    }

    /**
     * Searches the item for a match.  If the item matches the title, or the author with the
     * normalized query, a MatchedString representing the complete title is returned.
     * Otherwise, null is returned.
     *
     * @param query  Text to search for.
     * @param item   Item to search
     * @return  The formatted MatchedString, or null
     */
    public static MatchedString findMatch(String query, MGOnlineContentsListItem item) {
        // The title is checked with the query as given and the author with the normalized,
        // lowercased query. Either way the full title is returned.
        if (matchesTitle(item, query)) {
            return new MatchedString(item.getTitle(), item.getTitle().toLowerCase());
        } else {
            String lowerNormalizedQuery = com.talbeza.android.util.StringUtils.normalize(query).toLowerCase();
            if (matchesAuthor(item, lowerNormalizedQuery)) {
                return new MatchedString(item.getTitle(), item.getTitle().toLowerCase());
            }
        }
        return null;
    }

    /**
     * Finds all query matches in the item's path and returns a list of MatchedStrings representing
     * elements of the path that match the query.  Query matching is case-insensitive, but the return
     * value contains the original case of the path string.  If the item has an alt path, query
     * matching may also occur against it with the normalized query, but the return value always
     * contains the original-case version of the getPath() string.
     *
     * @param query  Text to search for, matching any case.
     * @param item   Item to search
     * @return  A List with all matched elements, in original case.
     */
    public static List<MatchedString> findPathMatches(String query, MGOnlineContentsListItem item) {
        String lowerQuery = query.toLowerCase();
        String lowerNormalizedQuery = com.talbeza.android.util.StringUtils.normalize(query).toLowerCase();
        List<MatchedString> result = new ArrayList<MatchedString>();
        String path = getPathLower(item);
        String originalPath = item.getSubName();

        if ((originalPath == null) || (path == null)) {
            return result;
        }

        // The path, lowered path and alt path are split separately and may yield different counts.
        // Only indexes present in all of them are checked. Example: path "A/B/C" with alt path
        // "a/b" checks two components.
        String[] originalComponents = originalPath.split("/");
        String[] components = path.split("/");
        String[] altComponents = (item.getExtra() == null) ? null : item.getExtra().split("/");
        int length = Math.min(originalComponents.length, components.length);
        if (altComponents != null) {
            length = Math.min(length, altComponents.length);
        }
        for (int i = 0; i < length; i++) {
            String component = components[i];
            // Path components are compared with the lowered query, and alt components with the
            // normalized query.
            if (component.contains(lowerQuery) || ((altComponents != null) && altComponents[i].contains(lowerNormalizedQuery))) {
                if (altComponents == null) {
                    // The original-case component is returned, paired with the form that was
                    // matched.
                    result.add(new MatchedString(originalComponents[i], component));
                } else {
                    // With an alt path, its component is used as the matching form.
                    result.add(new MatchedString(originalComponents[i], altComponents[i]));
                }
            }
        }
        return result;
    }

    public static class MatchedString {
        /** unmodified, original string */
        public String original;

        /**
         * A lowercase version of the string used for matching.  Generally this is the same as
         * {@link #original}, unless we need to use an alternative copy for matching, such as a
         * normalized version of the string.
         */
        public String lowered;

        public MatchedString(String original, String lowered) {
            this.original = original;
            this.lowered = lowered;
        }

    }
}
