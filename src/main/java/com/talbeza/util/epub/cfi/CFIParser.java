/*
 * Parses a CFI in one left-to-right pass over an index, after trimming and removing an optional
 * "epubcfi(...)" wrapper. Each "/digits" step, with its optional bracketed assertion, becomes a
 * Step. Parsing stops at the first character that is not "/", and that character must be one of
 * the terminators. escape produces the "^" escapes that the assertion reader removes.
 */
package com.talbeza.util.epub.cfi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads EPUB canonical fragment identifiers, such as "epubcfi(/6/4[chap01]!/4/2:3)" or the bare
 * path "/6/4[chap01]". Only the path in the package document is returned: the steps before the
 * first "!" (indirection), ":" (offset), "~", "@" or "," (range).
 */
public final class CFIParser {
    /**
     * These are the characters escape prefixes with "^"; parse accepts "^" before any character.
     */
    private static final String SPECIAL = "^[](),;=";

    private CFIParser() {
    }

    public static CFI parse(String cfi) throws CFISyntaxException {
        if (cfi == null) {
            throw new CFISyntaxException("null");
        }
        String s = cfi.trim();
        // The wrapper is matched only as this exact lowercase prefix, after trimming.
        if (s.startsWith("epubcfi(")) {
            if (!s.endsWith(")")) {
                throw new CFISyntaxException("unclosed epubcfi: " + cfi);
            }
            s = s.substring("epubcfi(".length(), s.length() - 1);
        }
        List<Step> steps = new ArrayList<>();
        int i = 0;
        int n = s.length();
        // For "/6/4[chap01]!/4" the loop reads two steps and stops at "!".
        while (i < n && s.charAt(i) == '/') {
            i++;
            int start = i;
            while (i < n && Character.isDigit(s.charAt(i))) {
                i++;
            }
            if (start == i) {
                throw new CFISyntaxException("step without an index: " + cfi);
            }
            int index;
            try {
                index = Integer.parseInt(s.substring(start, i));
            } catch (NumberFormatException e) {
                // Only digits reach this point, so the only failure is overflow, such as
                // "/99999999999".
                throw new CFISyntaxException("index out of range: " + cfi);
            }
            String id = null;
            if (i < n && s.charAt(i) == '[') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (true) {
                    if (i >= n) {
                        throw new CFISyntaxException("unclosed assertion: " + cfi);
                    }
                    char c = s.charAt(i++);
                    // The escaped character is kept as it is, so "[a^]b]" gives the id "a]b".
                    if (c == '^') {
                        if (i >= n) {
                            throw new CFISyntaxException("dangling escape: " + cfi);
                        }
                        sb.append(s.charAt(i++));
                    } else if (c == ']') {
                        break;
                    } else {
                        sb.append(c);
                    }
                }
                // An assertion may carry parameters after ";" (e.g. "[id;s=b]"); the id is before them.
                String assertion = sb.toString();
                int semicolon = assertion.indexOf(';');
                id = semicolon < 0 ? assertion : assertion.substring(0, semicolon);
                // "[]" and "[;s=b]" both give a null id, the same as having no assertion.
                if (id.isEmpty()) {
                    id = null;
                }
            }
            steps.add(new Step(index, id));
        }
        if (steps.isEmpty()) {
            // This covers an empty string, "epubcfi()", and text that does not begin with "/".
            throw new CFISyntaxException("no path: " + cfi);
        }
        if (i < n && "!:~@,".indexOf(s.charAt(i)) < 0) {
            // The position counts within the unwrapped string: in "epubcfi(/6x)" the "x" is
            // reported at 2.
            throw new CFISyntaxException("unexpected character at " + i + ": " + cfi);
        }
        return new CFI(Collections.unmodifiableList(steps));
    }

    /** Escapes the characters CFI reserves with "^", for use in an id assertion. */
    public static String escape(String text) {
        // For example, escape("a[b]") returns "a^[b^]".
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (SPECIAL.indexOf(c) >= 0) {
                sb.append('^');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
