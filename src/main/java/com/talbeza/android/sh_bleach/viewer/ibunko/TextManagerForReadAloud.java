package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.nfbookreader.publis.PublisPageView;

import java.util.Arrays;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the page text that is to be read aloud, cut at sentence boundaries.
 */
public class TextManagerForReadAloud {
    public TextManagerForReadAloud () {
    }

    /**
     * Characters that end a sentence or clause.
     */
    private static final Pattern sentenceEndPattern = Pattern.compile(
        "[" +
            "\u3002" +
            "." +
            "\uFF0E" +
            "\u3001" +
            "," +
            "\uFF0C" +
            "\u300D" +
            "\u2026" +
            "\uFF01" +
            "!" +
            "\uFF1F" +
            "\\?" +
            "\uFF5D" +
            "\\}" +
            "\u300F" +
            "\u3011" +
            "\u300D" +
            "\uFF63" +
            "\uFF09" +
            "\\)" +
            "\uFF3D" +
            "\\]" +
            "\u226B" +
            "\u300B" +
            "\uFF1E" +
            "\u3009" +
            "\u3015" +
        "]");
    /**
     * The same characters, matched only at the end of the text.
     */
    private static final Pattern sentenceEndAtTextPattern = Pattern.compile(
        "[" +
            "\u3002" +
            "." +
            "\uFF0E" +
            "\u3001" +
            "," +
            "\uFF0C" +
            "\u300D" +
            "\u2026" +
            "\uFF01" +
            "!" +
            "\uFF1F" +
            "\\?" +
            "\uFF5D" +
            "\\}" +
            "\u300F" +
            "\u3011" +
            "\u300D" +
            "\uFF63" +
            "\uFF09" +
            "\\)" +
            "\uFF3D" +
            "\\]" +
            "\u226B" +
            "\u300B" +
            "\uFF1E" +
            "\u3009" +
            "\u3015" +
        "]$");

    /**
     * Text starting with a half-width or full-width Latin letter.
     */
    private static final Pattern startsWithLatinPattern = Pattern.compile("^[a-zA-Z\uFF41-\uFF5A\uFF21-\uFF3A]");

    /**
     * Text ending with a half-width or full-width Latin letter.
     */
    private static final Pattern endsWithLatinPattern = Pattern.compile("[a-zA-Z\uFF41-\uFF5A\uFF21-\uFF3A]$");

    /**
     * Source of the page text and of the indices currently rendered; it must be set before getText
     * is called, since getText uses it without a null check.
     */
    PublisPageView pageView;
    int pageIndex;  // page whose text is read next

    /**
     * @return start of the first match of <code>pattern</code> in <code>input</code>, or <code>-1</code>
     */
    private static int indexOfMatch(Pattern pattern, String input) {
        // -1 also covers a null pattern or a null input.
        int offset = -1;
        if (pattern != null && input != null) {
            Matcher m = pattern.matcher(input);
            if (m.find()) {
                offset = m.toMatchResult().start();
            }
        }
        return offset;
    }

    /**
     * Appends <code>input</code> to <code>builder</code>, separated by a space when both sides are Latin letters.
     */
    private static void appendWithSpace(StringBuilder builder, String input) {
        if (input != null) {
            // The space goes in only between two Latin letters, e.g. "abc" + "def" gives "abc
            // def", while two pieces of Japanese text join directly.
            String s = builder.toString();
            if (containsMatch(endsWithLatinPattern, s) && containsMatch(startsWithLatinPattern, input)) {
                builder.append(" ");
            }
            builder.append(input);
        }
    }

    /**
     * @return end of the last match of <code>pattern</code> in <code>input</code>, or <code>-1</code>
     */
    private static int lastMatchEnd(Pattern pattern, String input) {
        if (pattern != null && input != null) {
            Matcher m = pattern.matcher(input);
            MatchResult mr = null;
            // Keeps only the last match; end() is the index just past it, e.g. 2 for "a。b", so
            // substring(end) yields the unfinished tail "b".
            while (m.find()) {
                mr = m.toMatchResult();
            }
            return mr != null ? mr.end() : -1;
        } else {
            return -1;
        }
    }

    private static boolean containsMatch(Pattern pattern, String input) {
        if (pattern != null && input != null) {
            return pattern.matcher(input).find();
        }
        return false;
    }

    /**
     * Returns the text of the rendered pages completed to the end of a sentence (index 0)
     * and the text of the following page up to its last sentence end (index 1).
     * Both are empty when the rendered pages changed meanwhile.
     */
    public final synchronized String[] getText(int[] renderedPageIndices, boolean isCreate) {
        // With isCreate false reading starts over at the rendered pages; with true it resumes from
        // the pageIndex and charOffset left by the previous call.
        if (!isCreate) {
            pageIndex = 0;
            charOffset = 0;
        }

        String[] positionState = new String[]{"", ""};
        StringBuilder builder = new StringBuilder();

        // renderedPageIndices must hold at least one index; its first entry decides which page
        // counts as the previous one.
        int prevPageIndex = renderedPageIndices[0] - 1;
        if (!isCreate && pageView.contentOperator.isPageInRange(prevPageIndex)) {
            // The rendered pages can change while this runs; on a mismatch two empty strings are
            // returned instead of text from mixed pages.
            if (!Arrays.equals(renderedPageIndices, pageView.getRenderedPageIndices())) {
                return positionState;
            }

            String previousText = pageView.getPageText(prevPageIndex);
            if (previousText != null) {
                // the unfinished sentence at the end of the previous page
                int offset = lastMatchEnd(sentenceEndPattern, previousText);
                if (offset != -1) {
                    // Nothing is added when the previous page has no sentence end at all (offset
                    // -1) or ends exactly on one.
                    if (previousText.length() > offset) {
                        appendWithSpace(builder, previousText.substring(offset));
                    }
                }
            }
        }

        // The loop variable shadows the field; after each page this.pageIndex moves to the
        // following page, so after the loop it names the page after the last rendered one.
        for (int pageIndex : renderedPageIndices) {
            if (Arrays.equals(renderedPageIndices, pageView.getRenderedPageIndices())) {
                String text = pageView.getPageText(pageIndex);
                if (text != null) {
                    // charOffset carries over only for the page the last call stopped in; any
                    // other page is read from its start.
                    if (pageIndex != this.pageIndex) {
                        charOffset = 0;
                    }
                    if (text.length() > charOffset) {
                        appendWithSpace(builder, text.substring(charOffset));
                    } else {
                        Log.e("PUBLIS", "TextManagerForReadAloud#getText length of the currentText is not enough");
                    }
                }
                this.pageIndex = pageIndex + 1;
                charOffset = 0;
            } else {
                return positionState;
            }
        }

        if (Arrays.equals(renderedPageIndices, pageView.getRenderedPageIndices())) {

            // Here pageIndex is the field, i.e. the page after the last rendered one.
            String currentText = pageView.getPageText(pageIndex);

            String builderText = builder.toString();
            StringBuilder nextBuilder = new StringBuilder();
            // finish the last sentence with the head of the next page
            if (builderText.length() != 0) {
                // Only when the collected text does not already end with a sentence end; the next
                // page is taken up to and including its first end, e.g. an end at index 4 takes
                // characters 0..4 and sets charOffset to 5.
                if (indexOfMatch(sentenceEndAtTextPattern, builderText) < 0 && currentText != null) {

                    int offset = indexOfMatch(sentenceEndPattern, currentText);
                    if (offset >= 0) {
                        appendWithSpace(builder, currentText.substring(0, offset + 1));
                        charOffset = offset + 1;
                    }
                }
            }
            if (currentText != null) {
                int offset = lastMatchEnd(sentenceEndPattern, currentText);
                // The second string runs from charOffset to just past the last sentence end of the
                // next page, leaving its unfinished tail for the next call.
                if (offset != -1 && currentText.length() >= offset && charOffset < offset) {
                    appendWithSpace(nextBuilder, currentText.substring(charOffset, offset));
                    charOffset = offset;
                } else {
                    Log.e("PUBLIS", "TextManagerForReadAloud#getText nextText is not create endPos:" + offset + " length:" + currentText.length() + " position:" + charOffset);
                }
            }
            positionState[0] = builder.toString();
            positionState[1] = nextBuilder.toString();
        }
        return positionState;
    }

    int charOffset; // read position inside the text of pageIndex
}
