/*
 * Lays out one page as parallel per-line arrays: which text each line comes from, where it starts
 * in that text, how many characters it holds, a placement code and a figure index. The constructor
 * registers the page with the renderer, copies the pending properties and takes the oldest queued
 * figure. layoutLines then fills lines until its text runs out or the page is full. Attribute
 * marks are keyed by a running character offset across lines, and applyMarkAt turns the mark at an
 * offset into the current font size and type, which both line fitting and the type setter read.
 */
package com.talbeza.android.nfbookreader.aozora;

import java.util.ArrayList;

public class RendererAozora$AozoraPage {
    /**
     * Every per-line array has linesPerPage slots, so lineCount must stay below that while lines
     * are written. The mark at offset 0 gives the first character a font, and the constructor
     * takes at most one queued figure, the oldest.
     */
    private RendererAozora$AozoraPage(RendererAozora renderer, RendererAozora$AozoraPageProperties props, RendererAozora$AozoraAttributeMark attr) {
        this.renderer = renderer;
        this.offset = 0;
        this.lineCount = 0;
        this.context = renderer;
        renderer.pages.add(this);
        this.marks = new ArrayList();
        this.textIndices = new int[renderer.linesPerPage];
        this.textOffsets = new int[renderer.linesPerPage];
        this.charCounts = new int[renderer.linesPerPage];
        this.positions = new int[renderer.linesPerPage];
        this.figureIndices = new int[renderer.linesPerPage];
        this.rubyText = props.rubyText;
        this.text = props.text;
        this.hasRuby = props.hasRuby;
        this.forcedBreak = props.forcedBreak;
        this.forcedBreakValue = props.breakValue;
        this.hasShift = props.hasIndent;
        this.shiftValue = props.indentAmount;
        this.centered = props.centered;
        addMark(new RendererAozora$AozoraAttributeMark(0, attr));
        if (!this.context.figures.isEmpty()) {
            setFigure(this.context.figures.get(0));
            this.context.figures.remove(0);
        }
    }

    /* synthetic */ RendererAozora$AozoraPage(RendererAozora renderer, RendererAozora$AozoraPageProperties props, RendererAozora$AozoraAttributeMark attr, byte b) {
        this(renderer, props, attr);
    }

    /**
     * Fills lines from text between start and end and returns the offset where layout stopped,
     * which the next page resumes from. The loop ends when no code points remain or when lineCount
     * reaches linesPerPage.
     */
    static int layoutLines(RendererAozora$AozoraPage page, int textIndex, String text, int end, int start,
            int indent, int wrapIndent, int endIndent) {
        int remaining = text.codePointCount(start, end);
        while (remaining > 0 && page.lineCount < page.context.linesPerPage) {
            page.figureIndices[page.lineCount] = -1;
            page.textIndices[page.lineCount] = textIndex;
            page.textOffsets[page.lineCount] = start;
            int figureShift;
            if (page.figure != null) {
                // figureShift is the number of cells the figure takes on this line; it moves the
                // line and shortens the room left for text.
                figureShift = page.figure.getLineForColumn(page.lineCount);
            } else {
                figureShift = 0;
            }
            int lineIndent;
            // Lines that do not begin at text offset 0 use wrapIndent, unless wrapIndent is
            // negative.
            if (start != 0 && wrapIndent >= 0) {
                lineIndent = wrapIndent;
            } else {
                lineIndent = indent;
            }
            if (endIndent == -9999) {
                page.setPosition(lineIndent, endIndent, figureShift);
            } else {
                int totalIndent;
                if (endIndent >= 0) {
                    totalIndent = lineIndent + endIndent;
                } else {
                    totalIndent = lineIndent;
                }
                // maxIndent is how many indent cells still leave room for one character:
                // pageLength 400 and fontSize 20 give floor(380 / 20) = 19.
                int maxIndent = (int) Math.floor((page.context.pageLength - page.fontSize) / page.fontSize);
                int newEndIndent;
                int newIndent;
                if (totalIndent > maxIndent) {
                    // shrink the indents so that at least one character fits on the line
                    int overflow = totalIndent - maxIndent;
                    // With both indents set, the overflow is cut half from each, and the start
                    // side takes the odd cell. For example, indent 12 and end indent 10 against a
                    // maximum of 19 overflow by 3 and become 10 and 9. A side too small for its
                    // half drops to zero and the other side takes the rest, so indent 1 with end
                    // indent 21 becomes 0 and 19.
                    if (endIndent >= 0 && lineIndent >= 0) {
                        int headCut = (int) Math.ceil(overflow / 2.0F);
                        int tailCut = (int) Math.floor(overflow / 2.0F);
                        if (headCut <= lineIndent && tailCut <= endIndent) {
                            lineIndent -= headCut;
                            newEndIndent = endIndent - tailCut;
                        } else if (headCut > lineIndent) {
                            newEndIndent = endIndent - (overflow - lineIndent);
                            lineIndent = 0;
                        } else if (tailCut > endIndent) {
                            lineIndent -= overflow - endIndent;
                            newEndIndent = 0;
                        } else {
                            newEndIndent = endIndent;
                        }
                        newIndent = lineIndent;
                        // lineIndent now holds all indented cells and seeds the used length below,
                        // while newIndent is only the start indent.
                        lineIndent += newEndIndent;
                    } else if (endIndent >= 0) {
                        newEndIndent = endIndent - overflow;
                        newIndent = lineIndent;
                        lineIndent += newEndIndent;
                    } else {
                        newIndent = lineIndent -= overflow;
                        newEndIndent = endIndent;
                    }
                } else {
                    newIndent = lineIndent;
                    lineIndent = totalIndent;
                    newEndIndent = endIndent;
                }
                page.setPosition(newIndent, newEndIndent, figureShift);
            }
            int count = 0;
            // Marks the line analyzer recorded at text offsets are copied in at page offsets and
            // applied, so fontSize is current before the first fit test.
            RendererAozora$AozoraAttributeMark mark = RendererAozora$AozoraLineAnalyzer.markAt(page.context.lineAnalyzer, start);
            if (mark != null) {
                page.addMark(new RendererAozora$AozoraAttributeMark(page.offset, mark));
            }
            page.applyMarkAt(page.offset);
            float length = (lineIndent + figureShift) * page.context.charSize;
            while (remaining > count && page.fontSize + length <= page.context.pageLength) {
                int codePoint = text.codePointAt(start + count);
                int combined = 0;
                if (page.context.vertical) {
                    // In vertical text, a negative combinedLength makes count skip -combined
                    // positions at once. The group is then not treated as CJK and takes at most
                    // one fontSize cell.
                    combined = RendererAozora$AozoraLineAnalyzer.combinedLength(page.context.lineAnalyzer, start + count);
                    if (combined < 0) {
                        count = -combined + count;
                    } else {
                        count++;
                    }
                } else {
                    count++;
                }
                // Spacing characters add no length. CJK characters use proportionalAdvance unless
                // fixedWidth is set, and every other character takes one fontSize.
                length = RendererAozora.isCjk(codePoint) && combined >= 0
                        ? page.renderer.fixedWidth ? page.fontSize + length : RendererAozora.proportionalAdvance(page.fontSize) + length
                        : !RendererAozora.isSpacing(codePoint) ? page.fontSize + length : length;
                RendererAozora$AozoraAttributeMark nextMark = RendererAozora$AozoraLineAnalyzer.markAt(page.context.lineAnalyzer,
                        start + count);
                if (nextMark != null) {
                    page.addMark(new RendererAozora$AozoraAttributeMark(page.offset + count, nextMark));
                }
                page.applyMarkAt(page.offset + count);
            }
            int next;
            int taken;
            // The text overflows the line, so the count characters that fitted are rescanned to
            // choose a break point.
            if (remaining > count) {
                int scanned = 0;
                int last = start;
                next = start;
                int pos = start;
                while (scanned < count) {
                    int[] spanIndex = {-1};
                    int spanLength = 0;
                    while (RendererAozora$AozoraLineAnalyzer.nextSpan(page.context.lineAnalyzer, pos, spanIndex)) {
                        int[] range = RendererAozora$AozoraLineAnalyzer.spanRange(page.renderer.lineAnalyzer, spanIndex[0]);
                        if (spanLength < range[1] - range[0]) {
                            spanLength = text.codePointCount(range[0], range[1]);
                        }
                    }
                    int codePoint = text.codePointAt(pos);
                    // next moves to pos at any character outside 33 to 255 or at any breakable
                    // one, so after the scan it holds the last position where a break is allowed.
                    next = codePoint <= 255 && codePoint > 32 && !isBreakable(codePoint) ? next : pos;
                    int following = pos + Character.charCount(text.codePointAt(pos));
                    scanned++;
                    last = pos;
                    pos = following;
                }
                int lastChar = text.codePointAt(last);
                // an opening bracket must not end a line
                if (("([\uff5b\u3014\u3008\u300a\u300c\u300e\u3010\u3018\u3016\u301d\u2018\u201c\uff5f\u00ab\uff0f\uff08\uff5b\uff3b"
                        .indexOf(lastChar) >= 0 || lastChar == 12339 || lastChar == 12340)
                        && last != start) {
                    // Leaving pos at the bracket makes it the first character of the next line. A
                    // bracket that is the line's first character stays, so the line is not left
                    // empty.
                    taken = count - 1;
                    pos = last;
                } else {
                    taken = count;
                }
                if (taken == count) {
                    // If the last fitted character is inside a word that continues past it, the
                    // line is shortened back to the break position next, so the word moves whole
                    // to the next line.
                    if (isWordChar(lastChar) && next != start) {
                        last++;
                        if (!isBreakable(text.codePointAt(last))) {
                            taken -= pos - next;
                        } else {
                            next = pos;
                        }
                    } else {
                        next = pos;
                    }
                    int extended = taken;
                    pos = next;
                    // closing brackets and punctuation must not start a line
                    while (remaining > extended) {
                        int nextChar = text.codePointAt(pos);
                        if (!(",)]\uff5d\u3001\u3015\u3009\u300b\u300d\u300f\u3011\u3019\u3017\u301f\u2019\u201d\uff60\u00bb\uff3d\uff09>\uff01\uff09\u2033\uff3c\u2010\u30a0\u2013\u301c ?!\u203c\u2047\u2048\u2049\u30fb:;\u3002\uff0c.\u3005\u309d\u30fd\u309e\u30fe\u30fb\uff1f\uff01\u3001\uff0e\uff1a\uff1b\uff3d\uff5d"
                                .indexOf(nextChar) >= 0 || nextChar == 12341)
                                || page.context.vertical && RendererAozora$AozoraLineAnalyzer.combinedLength(page.context.lineAnalyzer, pos) < 0) {
                            break;
                        }
                        extended++;
                        pos += Character.charCount(text.codePointAt(pos));
                    }
                    // At most two extra characters may hang past count. With count 20, one
                    // trailing full stop gives extended 21 and is kept, while three give 23 and
                    // all of them move to the next line.
                    if (extended <= count + 2) {
                        for (int k = taken + 1; k < extended + 1; k++) {
                            RendererAozora$AozoraAttributeMark extraMark = RendererAozora$AozoraLineAnalyzer.markAt(page.context.lineAnalyzer,
                                    next + k - taken);
                            if (extraMark != null) {
                                page.addMark(new RendererAozora$AozoraAttributeMark(page.offset + k, extraMark));
                            }
                            page.applyMarkAt(page.offset + k);
                        }
                        taken = extended;
                        next = pos;
                    }
                } else {
                    next = pos;
                }
            } else {
                next = text.offsetByCodePoints(start, remaining);
                taken = remaining;
            }
            // offset grows by the characters taken, which keeps mark positions in step with the
            // type setter's charIndex.
            page.charCounts[page.lineCount] = taken;
            remaining -= taken;
            page.offset = taken + page.offset;
            page.lineCount++;
            start = next;
        }
        return start;
    }

    /**
     * Stores the line's placement code. A non-negative second argument is an end indent stored as
     * -1 - value, so 2 becomes -3. The value -9999 is kept as it is. Any other negative value
     * stores the first plus the third argument, which is the start indent plus the figure shift.
     */
    final void setPosition(int context, int renderer, int pageIndex) {
        if (renderer >= 0) {
            this.positions[this.lineCount] = -1 - renderer;
        } else if (renderer == -9999) {
            // -9999 marks a centered line
            this.positions[this.lineCount] = -9999;
        } else {
            this.positions[this.lineCount] = context + pageIndex;
        }
    }

    /**
     * For NORMAL alignment the pushFigure call is matched by popFigure at once, while other
     * alignments stay pushed.
     */
    private void setFigure(FigureLayout figure) {
        this.figure = figure;
        RendererAozora.pushFigure(this.context, this.figure.lineIndex);
        if (this.figure.align == FigureLayout.FigureAlign.NORMAL) {
            RendererAozora.popFigure(this.context, this.figure.lineIndex);
        }
    }

    private void addMark(RendererAozora$AozoraAttributeMark mark) {
        this.marks.add(mark);
    }

    static void setCentered(RendererAozora$AozoraPage page) {
        page.centered = true;
    }

    static void setForcedBreak(RendererAozora$AozoraPage page, int value) {
        page.forcedBreak = true;
        page.forcedBreakValue = value;
    }

    static void applyFigure(RendererAozora$AozoraPage page, FigureLayout layout) {
        page.setFigure(layout);
    }

    static void addMarkAtOffset(RendererAozora$AozoraPage page, RendererAozora$AozoraAttributeMark mark) {
        page.addMark(new RendererAozora$AozoraAttributeMark(page.offset, mark));
    }

    /**
     * Accepts ASCII digits and letters, the apostrophe and code points 192 to 687, and then only
     * if charFlags is nonzero. charFlags is indexed from 32, so digit 0 reads entry 16.
     */
    private static boolean isWordChar(int ch) {
        if ((48 <= ch && ch <= 57) || ((65 <= ch && ch <= 90) || ((97 <= ch && ch <= 122) || ch == 39 || (192 <= ch && ch <= 687)))) {
            return RendererAozora.charFlags[ch - 32] != 0;
        } else {
            return false;
        }
    }

    static void setShift(RendererAozora$AozoraPage page, int value) {
        page.hasShift = true;
        page.shiftValue = value;
    }

    static void appendMark(RendererAozora$AozoraPage page, RendererAozora$AozoraAttributeMark mark) {
        page.addMark(mark);
    }

    /**
     * Comma and period are not break points, even though they are not word characters.
     */
    static boolean isBreakable(int ch) {
        if (!isWordChar(ch) && ch != 44 && ch != 46) {
            return true;
        }
        return false;
    }

    /**
     * Returns the last mark added at exactly this offset, or null, so a later mark at the same
     * offset overrides an earlier one.
     */
    final RendererAozora$AozoraAttributeMark findMarkAt(int offset) {
        RendererAozora$AozoraAttributeMark result = null;
        int count = this.marks.size();
        for (int i = 0; i < count; i++) {
            RendererAozora$AozoraAttributeMark mark = this.marks.get(i);
            if (mark.position == offset) {
                result = mark;
            }
        }
        return result;
    }

    /**
     * The constructor adds a mark, so a constructed page has one to return; on an empty list
     * get(-1) throws.
     */
    static RendererAozora$AozoraAttributeMark lastMark(RendererAozora$AozoraPage page) {
        int size = page.marks.size();
        return page.marks.get(size - 1);
    }

    /**
     * Without a mark at this exact offset the font stays as it was, so the last applied mark
     * carries forward. size is a percentage of charSize, with 0 meaning the base size: charSize 20
     * with size 150 gives 30.
     */
    final void applyMarkAt(int offset) {
        RendererAozora$AozoraAttributeMark mark = findMarkAt(offset);
        if (mark != null) {
            if (mark.size != 0) {
                this.fontSize = (this.context.charSize * ((float) mark.size)) / 100.0f;
            } else {
                this.fontSize = this.context.charSize;
            }
            this.fontType = mark.fontType;
        }
    }

    /**
     * Writes a figure line. textIndex -1 makes the type setter load a single space, and the line
     * counts as one character, so offset advances by one. lineCount must be below linesPerPage, or
     * the array writes throw.
     */
    static void addFigureLine(RendererAozora$AozoraPage page, int figureIndex) {
        page.applyMarkAt(page.offset);
        page.textIndices[page.lineCount] = -1;
        page.textOffsets[page.lineCount] = 0;
        page.charCounts[page.lineCount] = 1;
        page.positions[page.lineCount] = 0;
        page.figureIndices[page.lineCount] = figureIndex;
        RendererAozora$AozoraAttributeMark mark = RendererAozora$AozoraLineAnalyzer.markAt(page.context.lineAnalyzer, 0);
        if (mark != null) {
            page.addMark(new RendererAozora$AozoraAttributeMark(page.offset, mark));
        }
        page.offset++;
        page.lineCount++;
    }

    static boolean isFull(RendererAozora$AozoraPage page) {
        return page.lineCount >= page.renderer.linesPerPage;
    }

    static void saveFont(RendererAozora$AozoraPage page) {
        page.savedFontType = page.fontType;
        page.savedFontSize = page.fontSize;
    }

    static void restoreFont(RendererAozora$AozoraPage page) {
        page.fontType = page.savedFontType;
        page.fontSize = page.savedFontSize;
    }

    public final boolean isFigureFull() {
        if (this.figure != null && this.figure.isNormalAlign()) {
            return true;
        }
        return false;
    }

    final RendererAozora renderer;
    RendererAozora context;
    RendererAozora$FontType fontType;
    RendererAozora$FontType savedFontType;
    float fontSize;
    float savedFontSize;
    ArrayList<RendererAozora$AozoraAttributeMark> marks;
    boolean centered;
    int indent;
    String text;
    public int[] textIndices;
    public int[] textOffsets;
    public int[] charCounts;
    public int[] positions;
    boolean hasRuby;
    String rubyText;
    boolean forcedBreak;
    int forcedBreakValue;
    boolean hasShift;
    int shiftValue;
    int lineCount;
    /**
     * Running character count across the page's lines; marks are keyed by it.
     */
    int offset;
    public int[] figureIndices;
    FigureLayout figure;
}
