package com.talbeza.android.ibunko;

import java.io.Serializable;

/**
 * A color as its red, green and blue parts (0 to 255). Stored in the settings inside
 * BookColorInfo.
 */
public class BookColor implements Serializable {
    private static final long serialVersionUID = 1L;

    public int red = 0;
    public int green = 0;
    public int blue = 0;
}
