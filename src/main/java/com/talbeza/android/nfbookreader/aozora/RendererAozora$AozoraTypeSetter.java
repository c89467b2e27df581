/*
 * Walks one laid-out page character by character and keeps xPos and yPos at the drawing position
 * of the current character. The constructor sizes the line grid, loads the page's first text and
 * positions the first run. advance then steps one character, adding its width plus charSpacing
 * along the line. At a run's end, or at the end of the loaded text, it moves to the next run and
 * reloads text when needed. layoutRun places each run from the page's placement code, centering,
 * figure shift and font marks, and steps a cursor across lines by one cell plus rubyGap. Vertical
 * mode swaps which axis runs along the line.
 */
package com.talbeza.android.nfbookreader.aozora;

import java.io.IOException;
import java.util.ArrayList;

public class RendererAozora$AozoraTypeSetter {
    final RendererAozora renderer;

    /**
     * rubyGap is spacingPercent of charSize, so charSize 20 at 50 percent gives 10. The grid
     * across lines is the line count times charSize plus the gaps between lines: 10 lines give 200
     * + 90 = 290. page and charIndex must be set before layoutRun, which reads the page arrays and
     * applies the mark at charIndex.
     */
    private RendererAozora$AozoraTypeSetter(RendererAozora renderer, int pageIndex) {
        this.renderer = renderer;
        this.pendingBreak = false;
        this.rubies = new ArrayList();
        this.rubyShifts = new ArrayList();
        this.baseRenderer = renderer;
        this.rubyGap = (renderer.charSize * ((float) renderer.spacingPercent)) / 100.0f;
        this.extraSpacing = 0.0f;
        if (renderer.vertical) {
            this.width = (((float) renderer.linesPerPage) * renderer.charSize) + (this.rubyGap * ((float) (renderer.linesPerPage - 1)));
            this.height = this.baseRenderer.pageLength;
        } else {
            this.width = this.baseRenderer.pageLength;
            this.height = (((float) renderer.linesPerPage) * renderer.charSize) + (this.rubyGap * ((float) (renderer.linesPerPage - 1)));
        }
        this.page = renderer.pages.get(pageIndex);
        this.textIndex = this.page.textIndices[0];
        loadText(this.textIndex);
        this.textOffset = this.page.textOffsets[0];
        this.runIndex = 0;
        this.charIndex = 0;
        layoutRun();
        if (this.page.lineCount < renderer.linesPerPage) {
            this.maxLines = this.page.lineCount;
        } else {
            this.maxLines = renderer.linesPerPage;
        }
    }

    /* synthetic */ RendererAozora$AozoraTypeSetter(RendererAozora x0, int x1, byte b) {
        this(x0, x1);
    }

    /**
     * Sums the widths of the current run's characters from textOffset, applying marks as it goes
     * so size changes count. This changes the page's font state, which the caller restores. In
     * vertical text, a negative combinedLength skips the grouped characters after the first.
     */
    private float measureRun() {
        float width = 0.0f;
        int charCount = this.page.charCounts[this.runIndex];
        if (charCount > 0) {
            int j = 0;
            while (j < charCount) {
                int skip;
                this.page.applyMarkAt(this.charIndex + j);
                char ch = this.text.charAt(this.textOffset + j);
                if (this.baseRenderer.vertical) {
                    skip = RendererAozora$AozoraLineAnalyzer.combinedLength(this.baseRenderer.lineAnalyzer, this.textOffset + j);
                    if (skip < 0) {
                        j += (-skip) - 1;
                    }
                } else {
                    skip = 0;
                }
                if (RendererAozora.isCjk(ch) && skip >= 0) {
                    if (!this.renderer.fixedWidth) {
                        width += (float) RendererAozora.advanceWidth(RendererAozora.glyphSize(this.renderer, this.page.fontSize)) / this.baseRenderer.proportionRatio;
                    } else {
                        width += this.page.fontSize;
                    }
                } else if (!RendererAozora.isSpacing(ch)) {
                    width += this.page.fontSize;
                }
                j++;
            }
        }
        return width;
    }

    /**
     * Extracts the text's slice from fullText and runs it through the line analyzer, whose results
     * later feed markAt and combinedLength. On IOException, text and textLength keep their
     * previous values. A negative index, as used by figure lines, loads a single space.
     */
    private void loadText(int index) {
        if (index >= 0) {
            int length = this.baseRenderer.textLengths.get(index).intValue();
            int start = this.baseRenderer.textStarts.get(index).intValue();
            String str = this.baseRenderer.fullText.substring(start, length + start);
            try {
                this.text = RendererAozora$AozoraLineAnalyzer.analyze(this.baseRenderer.lineAnalyzer, str, index);
                this.textLength = this.text.length();
                return;
            } catch (IOException e) {
                return;
            }
        }
        this.text = " ";
        this.textLength = 1;
    }

    /**
     * Advances count code units without measuring and without checking for a run end, applying the
     * mark at each new charIndex.
     */
    static void skipChars(RendererAozora$AozoraTypeSetter setter, int count) {
        for (int i = 0; i < count; i++) {
            setter.textOffset++;
            setter.charIndex++;
            setter.page.applyMarkAt(setter.charIndex);
            setter.runCharIndex++;
        }
    }

    /**
     * Moves the along-line coordinate past the character just left, then adds charSpacing. When
     * the first argument is true, the width is advanceWidth of the glyph, or half a glyph for a
     * space, divided by proportionRatio. Otherwise it is fontSize, or nothing if isSpacing holds.
     * It then applies the next mark and recenters the cross coordinate on the line: fontSize 30 on
     * charSize 20 shifts it back by 5.
     */
    private void addCharSpacing(boolean isCjk, int ch) {
        float width;
        if (this.baseRenderer.vertical) {
            if (isCjk) {
                if (ch != 32) {
                    width = (float) RendererAozora.advanceWidth(RendererAozora.glyphSize(this.renderer, this.page.fontSize));
                } else {
                    width = RendererAozora.glyphSize(this.renderer, this.page.fontSize) / 2.0f;
                }
                this.yPos += (width / this.baseRenderer.proportionRatio) + this.charSpacing;
            } else if (!RendererAozora.isSpacing(ch)) {
                this.yPos += this.page.fontSize + this.charSpacing;
            }
        } else if (isCjk) {
            if (ch != 32) {
                width = (float) RendererAozora.advanceWidth(RendererAozora.glyphSize(this.renderer, this.page.fontSize));
            } else {
                width = RendererAozora.glyphSize(this.renderer, this.page.fontSize) / 2.0f;
            }
            this.xPos += (width / this.baseRenderer.proportionRatio) + this.charSpacing;
        } else if (!RendererAozora.isSpacing(ch)) {
            this.xPos += this.page.fontSize + this.charSpacing;
        }
        this.page.applyMarkAt(this.charIndex);
        if (this.baseRenderer.vertical) {
            this.xPos = this.cursor - ((this.page.fontSize - this.baseRenderer.charSize) / 2.0f);
        } else {
            this.yPos = this.cursor - ((this.page.fontSize - this.baseRenderer.charSize) / 2.0f);
        }
    }

    static boolean advance(RendererAozora$AozoraTypeSetter setter, boolean skipSpacingCheck) {
        return setter.advanceChar(skipSpacingCheck);
    }

    /**
     * Returns false once no run remains on the page. A zero-length run moves straight to the next
     * run. Otherwise the offset steps one code point. Reaching the end of the loaded text loads
     * the next run's text from offset 0. Filling a run's character count instead moves to the next
     * run and keeps reading the same text at the current offset.
     */
    private boolean advanceChar(boolean skipSpacingCheck) {
        boolean hasNext = true;
        if (this.page.charCounts[this.runIndex] == 0) {
            this.runIndex++;
            if (this.runIndex >= this.page.lineCount) {
                hasNext = false;
            } else {
                // A blank run has no text of its own: the next run's line is loaded before it is laid out.
                this.textIndex = this.page.textIndices[this.runIndex];
                this.textOffset = this.page.textOffsets[this.runIndex];
                loadText(this.textIndex);
                layoutRun();
            }
        } else {
            int ch;
            int charBytes;
            if (this.textLength <= 0) {
                // With no loaded text, a single code unit is consumed.
                ch = 255;
                charBytes = 1;
            } else {
                ch = this.text.codePointAt(this.textOffset);
                charBytes = Character.charCount(ch);
            }
            this.textOffset += charBytes;
            this.charIndex++;
            if (this.textOffset >= this.textLength) {
                if (this.runIndex + 1 >= this.page.lineCount) {
                    hasNext = false;
                } else {
                    this.textIndex = this.page.textIndices[this.runIndex + 1];
                    this.textOffset = 0;
                    loadText(this.textIndex);
                    this.runIndex++;
                    if (this.runIndex >= this.page.lineCount) {
                        hasNext = false;
                    } else {
                        layoutRun();
                    }
                }
            } else {
                this.runCharIndex++;
                if (this.runCharIndex >= this.page.charCounts[this.runIndex]) {
                    this.runIndex++;
                    if (this.runIndex >= this.page.lineCount) {
                        hasNext = false;
                    } else {
                        layoutRun();
                    }
                } else if (skipSpacingCheck || !this.baseRenderer.addSpacing || this.renderer.fixedWidth || !RendererAozora.isCjk(ch)) {
                    addCharSpacing(false, ch);
                } else {
                    addCharSpacing(true, ch);
                }
            }
        }
        return hasNext;
    }

    /**
     * Must run once per run and in order, because each later run steps the cursor from the
     * previous run's value.
     */
    private void layoutRun() {
        int figureOffset;
        this.runCharIndex = 0;
        this.page.applyMarkAt(this.charIndex);
        // The font at run start is saved so that measuring can be undone before drawing.
        this.page.savedFontType = this.page.fontType;
        this.page.savedFontSize = this.page.fontSize;
        int pos = this.page.positions[this.runIndex];
        float shift;
        if (this.page.figure != null) {
            shift = this.page.figure.getLineForColumn(this.runIndex) * (this.baseRenderer.charSize + this.extraSpacing);
        } else {
            shift = 0.0f;
        }
        // left and top center the grid inside the margins.
        float left = this.baseRenderer.marginLeft + (this.baseRenderer.pageWidth - this.baseRenderer.marginLeft - this.baseRenderer.marginRight - this.width) / 2.0f;
        float top = this.baseRenderer.marginTop + (this.baseRenderer.pageHeight - this.baseRenderer.marginTop - this.baseRenderer.marginBottom - this.height) / 2.0f;
        if (this.baseRenderer.vertical) {
            if (this.page.centered) {
                // A centered page centers only the used lines: gridLength is lineCount cells plus
                // the gaps between them.
                float gridLength = (this.baseRenderer.charSize + this.rubyGap) * this.page.lineCount - this.rubyGap;
                this.baseX = this.width + left - (this.width - gridLength) / 2.0f - this.baseRenderer.charSize;
            } else {
                this.baseX = this.width + left - this.baseRenderer.charSize;
            }
            if (pos >= 0) {
                this.baseY = this.baseRenderer.indentLines * this.baseRenderer.charSize + top + (this.baseRenderer.charSize + this.extraSpacing) * pos;
            } else if (pos == -9999) {
                float runWidth = measureRun();
                this.baseY = (this.height - runWidth - shift) / 2.0f + top;
            } else {
                // In an end-aligned run, pos + 1 is minus the end indent, so the run ends that
                // many cells before the line end. For example, height 400, cell 20, pos -3 and
                // runWidth 100 give available 360 and baseY 400 - 100 - 40 = 260, so the run ends
                // at 360. used is the smaller of runWidth and available.
                float available = this.height - shift + (this.baseRenderer.charSize + this.extraSpacing) * (pos + 1);
                float runWidth = measureRun();
                float used = !(available < runWidth) ? runWidth : available;
                this.baseY = this.height + top + this.baseRenderer.indentLines * this.baseRenderer.charSize - used
                        + (this.baseRenderer.charSize + this.extraSpacing) * (pos + 1);
            }
        } else {
            if (pos >= 0) {
                this.baseX = this.baseRenderer.indentLines * this.baseRenderer.charSize + left + (this.baseRenderer.charSize + this.extraSpacing) * pos;
            } else if (pos == -9999) {
                float runWidth = measureRun();
                this.baseX = (this.width - runWidth - shift) / 2.0f + left;
            } else {
                float available = this.width - shift + (this.baseRenderer.charSize + this.extraSpacing) * (pos + 1);
                float runWidth = measureRun();
                float used = !(available < runWidth) ? runWidth : available;
                this.baseX = this.width + left + this.baseRenderer.indentLines * this.baseRenderer.charSize - used
                        + (this.baseRenderer.charSize + this.extraSpacing) * (pos + 1);
            }
            if (this.page.centered) {
                float gridLength = (this.baseRenderer.charSize + this.rubyGap) * this.page.lineCount - this.rubyGap;
                this.baseY = (this.height - gridLength) / 2.0f + top;
            } else {
                this.baseY = top;
            }
        }
        if (this.page.figure != null) {
            if (pos == -9999) {
                if (this.page.figure.align == FigureLayout.FigureAlign.LEFT) {
                    if (this.baseRenderer.vertical) {
                        this.baseY += shift;
                    } else {
                        this.baseX += shift;
                    }
                }
            } else {
                // For figures not aligned LEFT, the along-line start moves back by the figure's
                // cells on this line: baseX in horizontal text, baseY in vertical text.
                FigureLayout figureLayout = this.page.figure;
                int lineIndex = this.runIndex;
                if (figureLayout.align == FigureLayout.FigureAlign.LEFT || figureLayout.renderer.vertical) {
                    figureOffset = 0;
                } else {
                    figureOffset = -((int) (figureLayout.getLineForColumn(lineIndex) * figureLayout.renderer.charSize));
                }
                this.baseX += (float) figureOffset;
                FigureLayout figureLayout2 = this.page.figure;
                lineIndex = this.runIndex;
                figureOffset = 0;
                if (!(figureLayout2.align == FigureLayout.FigureAlign.LEFT || !figureLayout2.renderer.vertical)) {
                    figureOffset = -((int) (figureLayout2.getLineForColumn(lineIndex) * figureLayout2.renderer.charSize));
                }
                this.baseY += (float) figureOffset;
            }
        }
        int runLength = this.page.charCounts[this.runIndex];
        // charSpacing is the slack per gap, capped at extraSpacing. A run measuring 420 on
        // pageLength 400 with 21 characters gets -1 per gap, which compresses it to fit, while
        // slack above extraSpacing goes unused.
        if (runLength > 1) {
            this.page.fontType = this.page.savedFontType;
            this.page.fontSize = this.page.savedFontSize;
            float total = measureRun();
            this.charSpacing = (this.baseRenderer.pageLength - total) / ((float) (runLength - 1));
            if (!(this.charSpacing < this.extraSpacing)) {
                this.charSpacing = this.extraSpacing;
            }
        } else {
            this.charSpacing = this.extraSpacing;
        }
        this.page.fontType = this.page.savedFontType;
        this.page.fontSize = this.page.savedFontSize;
        // The cursor is the cross coordinate of the current line. Vertical lines step leftward and
        // horizontal lines step downward, each by one cell plus rubyGap.
        if (this.baseRenderer.vertical) {
            if (this.runIndex == 0) {
                this.cursor = this.baseX;
            } else {
                this.cursor -= this.renderer.charSize + this.rubyGap;
            }
            this.xPos = this.cursor - ((this.page.fontSize - this.renderer.charSize) / 2.0f);
            this.yPos = this.baseY;
        } else {
            if (this.runIndex == 0) {
                this.cursor = this.baseY;
            } else {
                this.cursor += this.renderer.charSize + this.rubyGap;
            }
            this.xPos = this.baseX;
            this.yPos = this.cursor - ((this.page.fontSize - this.renderer.charSize) / 2.0f);
        }
        if (this.renderer.vertical) {
            this.anchor = this.baseY;
        } else {
            this.anchor = this.baseX;
        }
        float origin;
        if (this.renderer.vertical) {
            origin = this.renderer.marginTop + (this.renderer.pageHeight - this.renderer.marginTop - this.renderer.marginBottom - this.height) / 2.0f;
        } else {
            origin = this.renderer.marginLeft + (this.renderer.pageWidth - this.renderer.marginLeft - this.renderer.marginRight - this.width) / 2.0f;
        }
        // anchor is the smaller of the run start and the grid origin, and when it is clamped it
        // moves past a LEFT figure's cells.
        if (origin < this.anchor) {
            this.anchor = origin;
            if (this.page.figure != null && this.page.figure.align == FigureLayout.FigureAlign.LEFT) {
                this.anchor += this.page.figure.getLineForColumn(this.runIndex) * this.renderer.charSize;
            }
        }
        this.figureIndex = this.page.figureIndices[this.runIndex];
        this.rubyShifts.clear();
    }

    /**
     * Always returns false after clearing the flag.
     */
    static boolean clearPendingBreak(RendererAozora$AozoraTypeSetter setter) {
        setter.pendingBreak = false;
        return false;
    }

    /**
     * True for figure lines and for lines with no characters.
     */
    static boolean isEmptyRun(RendererAozora$AozoraTypeSetter setter) {
        return setter.textIndex < 0 || setter.page.charCounts[setter.runIndex] == 0;
    }

    private final RendererAozora baseRenderer;
    final ArrayList<RendererAozora$RubyShiftPosition> rubyShifts;
    public float xPos;
    public float yPos;
    float width;
    float height;
    private float baseX;
    private float baseY;
    public float rubyGap;
    public float extraSpacing;
    public float charSpacing;
    public float anchor;
    private float cursor;
    public int textIndex;
    public int textOffset;
    int textLength;
    int charIndex;
    public String text;
    int runIndex;
    int runCharIndex;
    private int maxLines;
    int figureIndex;
    final ArrayList<RendererAozora$RubyLayout> rubies;
    boolean pendingBreak;
    RendererAozora$AozoraPage page;
}
