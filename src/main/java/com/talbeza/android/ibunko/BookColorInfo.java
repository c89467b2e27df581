package com.talbeza.android.ibunko;

import java.io.Serializable;

/**
 * Holds two colors with a label and state flags. It is Serializable, so renaming fields breaks
 * saved data.
 */
public class BookColorInfo implements Serializable {
	private static final long serialVersionUID = -7364185168331317387L;
	public BookColor firstColor;
    public BookColor secondColor;
    public String label = "";
    public boolean enabled = true;
    public boolean highlighted = false;

    BookColorInfo(final int firstX, final int firstY, final int firstZ, final int secondX, final int secondY,
            final int secondZ, final String name, final boolean isViewer) {
        // enabled comes from isViewer, and highlighted always starts false.
        this.enabled = isViewer;
        this.highlighted = false;
        this.firstColor = new BookColor();
        this.secondColor = new BookColor();
        this.firstColor.x = firstX;
        this.firstColor.z = firstZ;
        this.firstColor.y = firstY;
        this.secondColor.x = secondX;
        this.secondColor.y = secondY;
        this.secondColor.z = secondZ;
        this.label = name;
    }

    BookColorInfo(final BookColorInfo oldinfo) {
        // New BookColor objects are made so that edits to the copy leave oldinfo unchanged.
        // oldinfo must not be null.
        this.firstColor = new BookColor();
        this.secondColor = new BookColor();
        this.firstColor.x = oldinfo.firstColor.x;
        this.firstColor.y = oldinfo.firstColor.y;
        this.firstColor.z = oldinfo.firstColor.z;
        this.secondColor.x = oldinfo.secondColor.x;
        this.secondColor.y = oldinfo.secondColor.y;
        this.secondColor.z = oldinfo.secondColor.z;
        this.label = oldinfo.label;
        this.enabled = oldinfo.enabled;
        this.highlighted = oldinfo.highlighted;
    }
}
