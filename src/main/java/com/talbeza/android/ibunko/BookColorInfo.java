/*
 * Holds a serializable pair of RGB colors with a label and enabled, highlighted and user-added
 * flags; one constructor builds it from six channel values and the other copies an existing entry.
 */
package com.talbeza.android.ibunko;

import java.io.Serializable;

public class BookColorInfo implements Serializable {
	private static final long serialVersionUID = -7364185168331317387L;
	public BookColor firstColor;
    public BookColor secondColor;
    public String label = "";
    public boolean enabled = true;
    public boolean highlighted = false;
    /** True for a color the user added (stored as additional_color_NNN). */
    public boolean additional = false;

    /**
     * The X, Y and Z arguments of each color go to red, green and blue in that order, and isViewer
     * becomes the enabled flag; additional keeps its false default.
     */
    BookColorInfo(final int firstX, final int firstY, final int firstZ, final int secondX, final int secondY,
            final int secondZ, final String name, final boolean isViewer) {
        this.enabled = isViewer;
        this.highlighted = false;
        this.firstColor = new BookColor();
        this.secondColor = new BookColor();
        this.firstColor.red = firstX;
        this.firstColor.blue = firstZ;
        this.firstColor.green = firstY;
        this.secondColor.red = secondX;
        this.secondColor.green = secondY;
        this.secondColor.blue = secondZ;
        this.label = name;
    }

    /**
     * Creates new BookColor objects for the copy, so changing its channels later leaves the colors
     * of oldinfo untouched.
     */
    BookColorInfo(final BookColorInfo oldinfo) {
        this.firstColor = new BookColor();
        this.secondColor = new BookColor();
        this.firstColor.red = oldinfo.firstColor.red;
        this.firstColor.green = oldinfo.firstColor.green;
        this.firstColor.blue = oldinfo.firstColor.blue;
        this.secondColor.red = oldinfo.secondColor.red;
        this.secondColor.green = oldinfo.secondColor.green;
        this.secondColor.blue = oldinfo.secondColor.blue;
        this.label = oldinfo.label;
        this.enabled = oldinfo.enabled;
        this.highlighted = oldinfo.highlighted;
        this.additional = oldinfo.additional;
    }
}
